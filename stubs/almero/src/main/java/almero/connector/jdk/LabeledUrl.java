package almero.connector.jdk;

import java.net.URI;

/**
 * Stand-in for the host SDK: a URL with the label shown for it.
 */
public record LabeledUrl(URI url, String label) {
}
