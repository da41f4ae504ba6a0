package almero.connector.source;

import java.util.UUID;

/**
 * Stand-in for the host SDK: a technical metadata entry of an item whose value is a String.
 */
public class StringSourceTechnicalMetadata extends SourceProperty<String> {
    public StringSourceTechnicalMetadata(UUID uuid, String label) {
        super(uuid, null, label, false);
    }
}
