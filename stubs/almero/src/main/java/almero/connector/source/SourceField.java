package almero.connector.source;

import almero.connector.jdk.JDataType;

/**
 * Stand-in for the host SDK: a field of a dataset.
 */
public record SourceField(String name, String key, int nativeIndex, String nativeType, JDataType dataType,
                          String description, boolean nullable, boolean multivalued) {

    public static class Builder {
        private final String name;
        private String key;
        private int nativeIndex;
        private String nativeType;
        private JDataType dataType;
        private String description;
        private boolean nullable = true;
        private boolean multivalued;

        public Builder(String name) {
            this.name = name;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder nativeIndex(int nativeIndex) {
            this.nativeIndex = nativeIndex;
            return this;
        }

        public Builder nativeType(String nativeType) {
            this.nativeType = nativeType;
            return this;
        }

        public Builder dataType(JDataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder nullable(boolean nullable) {
            this.nullable = nullable;
            return this;
        }

        public Builder multivalued(boolean multivalued) {
            this.multivalued = multivalued;
            return this;
        }

        public SourceField build() {
            return new SourceField(name, key, nativeIndex, nativeType, dataType, description, nullable, multivalued);
        }
    }
}
