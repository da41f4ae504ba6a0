package almero.connector.source;

import java.time.Instant;
import java.util.List;

/**
 * Stand-in for the host SDK: a dataset with its fields and keys.
 */
public record SourceDataset(String name, String nativePath, String description, PropertyValues technicalMetadata,
                            Instant updateTime, List<SourceField> fields, List<String> primaryKey,
                            List<ForeignKey> foreignKeys) implements SourceItem {

    public static class Builder extends SourceItem.Builder<Builder> {
        private List<SourceField> fields = List.of();
        private List<String> primaryKey = List.of();
        private List<ForeignKey> foreignKeys = List.of();

        public Builder(String name) {
            super(name);
        }

        public Builder fields(List<SourceField> fields) {
            this.fields = fields;
            return this;
        }

        public Builder primaryKey(List<String> primaryKey) {
            this.primaryKey = primaryKey;
            return this;
        }

        public Builder foreignKeys(List<ForeignKey> foreignKeys) {
            this.foreignKeys = foreignKeys;
            return this;
        }

        public SourceDataset build() {
            return new SourceDataset(name, nativePath, description, technicalMetadata, updateTime, fields, primaryKey, foreignKeys);
        }
    }
}
