package almero.connector.source;

import java.time.Instant;
import java.util.List;

/**
 * Stand-in for the host SDK: a process, such as a job, that reads some items and writes others.
 */
public record SourceProcess(String name, String nativePath, String description, PropertyValues technicalMetadata,
                            Instant updateTime, List<InternItemReference> itemReferenceIn,
                            List<InternItemReference> itemReferenceOut) implements SourceItem {

    public static class Builder extends SourceItem.Builder<Builder> {
        private List<InternItemReference> itemReferenceIn = List.of();
        private List<InternItemReference> itemReferenceOut = List.of();

        public Builder(String name) {
            super(name);
        }

        public Builder itemReferenceIn(List<InternItemReference> itemReferenceIn) {
            this.itemReferenceIn = itemReferenceIn;
            return this;
        }

        public Builder itemReferenceOut(List<InternItemReference> itemReferenceOut) {
            this.itemReferenceOut = itemReferenceOut;
            return this;
        }

        public SourceProcess build() {
            return new SourceProcess(name, nativePath, description, technicalMetadata, updateTime, itemReferenceIn, itemReferenceOut);
        }
    }
}
