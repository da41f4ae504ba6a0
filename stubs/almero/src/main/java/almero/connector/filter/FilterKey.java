package almero.connector.filter;

/**
 * Stand-in for the host SDK: a key that filter expressions may name.
 */
public record FilterKey(String name) {
    public static FilterKey of(String name) {
        return new FilterKey(name);
    }
}
