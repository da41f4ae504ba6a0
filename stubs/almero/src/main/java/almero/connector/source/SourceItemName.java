package almero.connector.source;

/**
 * Stand-in for the host SDK: the name of a field of an item.
 */
public record SourceItemName(String name) {
    public static SourceItemName apply(String name) {
        return new SourceItemName(name);
    }
}
