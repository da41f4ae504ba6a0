package almero.connector.source;

import java.time.Instant;

import almero.connector.jdk.PropertyValueMap;

/**
 * Stand-in for the host SDK: an item a connector extracts, a dataset or a process.
 */
public interface SourceItem {
    String name();

    PropertyValues technicalMetadata();

    /** What dataset and process builders share; B is the builder's own type. */
    @SuppressWarnings("unchecked")
    abstract class Builder<B extends Builder<B>> {
        protected final String name;
        protected String nativePath;
        protected String description;
        protected PropertyValues technicalMetadata = PropertyValueMap.create().toPropertyValues();
        protected Instant updateTime;

        protected Builder(String name) {
            this.name = name;
        }

        public B nativePath(String nativePath) {
            this.nativePath = nativePath;
            return (B) this;
        }

        public B nativePath(ZeePath nativePath) {
            return nativePath(nativePath.escapedValue());
        }

        public B description(String description) {
            this.description = description;
            return (B) this;
        }

        public B technicalMetadata(PropertyValues technicalMetadata) {
            this.technicalMetadata = technicalMetadata;
            return (B) this;
        }

        public B technicalMetadata(PropertyValueMap technicalMetadata) {
            return technicalMetadata(technicalMetadata.toPropertyValues());
        }

        public B updateTime(Instant updateTime) {
            this.updateTime = updateTime;
            return (B) this;
        }
    }
}
