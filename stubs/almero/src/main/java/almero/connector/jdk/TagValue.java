package almero.connector.jdk;

/**
 * Stand-in for the host SDK: one tag of a tags metadata entry.
 */
public record TagValue(String value) {
}
