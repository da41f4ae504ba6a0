package almero.connector.source;

/**
 * Stand-in for the host SDK: the kind of a connector.
 */
public record ConnectorType(String name) {
    public static ConnectorType dataset() {
        return new ConnectorType("dataset");
    }
}
