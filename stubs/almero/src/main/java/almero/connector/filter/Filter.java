package almero.connector.filter;

/**
 * Stand-in for the host SDK: a compiled filter deciding which items a connector keeps.
 */
public interface Filter {

    /** True unless the filter judges the item false; conditions it cannot judge count as unknown. */
    boolean matches(FilterItem item);

    /** The same filter judging only conditions on these keys, the others counting as unknown. */
    Filter partial(FilterKey... keys);

    /** A filter that keeps every item. */
    static Filter always() {
        return FilterParser.of().compile("");
    }
}
