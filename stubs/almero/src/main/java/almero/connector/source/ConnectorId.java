package almero.connector.source;

/**
 * Stand-in for the host SDK: the identifier of a connector, such as "databricks-jdbc".
 */
public record ConnectorId(String name) {
}
