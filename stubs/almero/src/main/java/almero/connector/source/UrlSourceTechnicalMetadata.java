package almero.connector.source;

import java.util.UUID;

import almero.connector.jdk.LabeledUrl;

/**
 * Stand-in for the host SDK: a technical metadata entry of an item whose value is a labeled URL.
 */
public class UrlSourceTechnicalMetadata extends SourceProperty<LabeledUrl> {
    public UrlSourceTechnicalMetadata(UUID uuid, String label) {
        super(uuid, null, label, false);
    }
}
