package almero.connector.databricks.unitycatalog.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.databricks.commons.DatabricksIntegrationConfiguration;

/**
 * Opens the JDBC connection to the SQL warehouse through whichever driver DriverManager finds for
 * the URL.
 */
public final class DatabricksJdbcConnection {
    private static final SimpleLogger log = SimpleLogger.of(DatabricksJdbcConnection.class);

    private DatabricksJdbcConnection() {
    }

    /**
     * The URL carries the credentials, so it is never logged. The client identifier is sent as a
     * connection property.
     */
    public static Connection createConnection(String url, TracingContext ctx) throws SQLException {
        Properties properties = new Properties();
        properties.put(DatabricksIntegrationConfiguration.JDBC_USER_AGENT, DatabricksIntegrationConfiguration.ALMERO_ISV);
        log.entry("databricks_unity_catalog_jdbc_create_connection")
                .context(ctx)
                .with("user_agent", DatabricksIntegrationConfiguration.ALMERO_ISV)
                .info();
        return DriverManager.getConnection(url, properties);
    }
}
