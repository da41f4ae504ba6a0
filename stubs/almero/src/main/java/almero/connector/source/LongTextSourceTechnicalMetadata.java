package almero.connector.source;

import java.util.UUID;

/**
 * Stand-in for the host SDK: a technical metadata entry of an item whose value is a long text.
 */
public class LongTextSourceTechnicalMetadata extends SourceProperty<String> {
    public LongTextSourceTechnicalMetadata(UUID uuid, String label) {
        super(uuid, null, label, false);
    }
}
