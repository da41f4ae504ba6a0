package almero.connector.source;

import java.util.List;
import java.util.UUID;

import almero.connector.jdk.TagValue;

/**
 * Stand-in for the host SDK: a technical metadata entry of an item whose value is a list of tags.
 */
public class TagsSourceTechnicalMetadata extends SourceProperty<List<TagValue>> {
    public TagsSourceTechnicalMetadata(UUID uuid, String label) {
        super(uuid, null, label, false);
    }
}
