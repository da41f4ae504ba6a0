/*
 * Holds the user-agent key names for REST and JDBC calls, plus one fixed value string.
 */
package almero.connector.databricks.commons;

public class DatabricksIntegrationConfiguration {
    public static final String REST_USER_AGENT = "User-Agent";
    public static final String JDBC_USER_AGENT = "UserAgentEntry";
    public static final String ALMERO_ISV = "Almero+Actian";
}
