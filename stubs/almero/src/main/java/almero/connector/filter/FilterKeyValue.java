package almero.connector.filter;

/**
 * Stand-in for the host SDK: one key and value of an item tested by a filter.
 */
public record FilterKeyValue(FilterKey key, FilterValue value) {
    public static FilterKeyValue of(FilterKey key, FilterValue value) {
        return new FilterKeyValue(key, value);
    }
}
