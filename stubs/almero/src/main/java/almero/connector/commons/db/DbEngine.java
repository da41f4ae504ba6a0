package almero.connector.commons.db;

/**
 * Stand-in for the host SDK: the database engines whose tables can be referenced.
 */
public enum DbEngine {
    DATABRICKS
}
