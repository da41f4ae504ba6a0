package almero.connector.config;

/**
 * Stand-in for the host SDK's setting key, such as "connection.url".
 */
public record ConfigPropertyKey(String key) {
    public static ConfigPropertyKey of(String key) {
        return new ConfigPropertyKey(key);
    }
}
