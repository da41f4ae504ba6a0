package almero.connector.filter;

/**
 * Stand-in for the host SDK: the value of an item under a filter key (null: unknown).
 */
public record FilterValue(String text) {
    public static FilterValue text(String text) {
        return new FilterValue(text);
    }
}
