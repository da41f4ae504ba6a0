package almero.connector.source;

import java.util.List;

/**
 * Stand-in for the host SDK: a foreign key of a dataset, pointing at the dataset whose native path it holds.
 */
public record ForeignKey(String targetNativePath, String name, List<String> sourceFields, List<String> targetFields) {

    public static class Builder {
        private final String targetNativePath;
        private String name;
        private List<String> sourceFields = List.of();
        private List<String> targetFields = List.of();

        public Builder(String targetNativePath) {
            this.targetNativePath = targetNativePath;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder sourceFields(List<String> sourceFields) {
            this.sourceFields = sourceFields;
            return this;
        }

        public Builder targetFields(List<String> targetFields) {
            this.targetFields = targetFields;
            return this;
        }

        public ForeignKey build() {
            return new ForeignKey(targetNativePath, name, sourceFields, targetFields);
        }
    }
}
