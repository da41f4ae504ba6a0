/*
 * Describes a dataset source connector and builds instances of it as a pf4j extension.
 * configuration() declares a form with a Connection section and a Filter section, plus the
 * technical metadata keys the connector exposes. newConnector() reads the user's values in a fixed
 * order: it compiles the filter, builds the full JDBC URL, and resolves the row limit and lineage
 * flag, using defaults when they are absent. Only then does it open a JDBC connection, wrap it in
 * a client and return the connector with its settings. The filter and URL steps run before the try
 * block, so their failures propagate without the connection-failure log entry.
 */
package almero.connector.databricks.unitycatalog.jdbc;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.UUID;

import org.pf4j.Extension;

import almero.connector.commons.http.client.auth.OAuth2Configuration;
import almero.connector.commons.http.client.auth.SimpleBearerAuthHandler;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.FingerprintUtil;
import almero.connector.databricks.commons.DatabricksFilter;
import almero.connector.databricks.commons.DatabricksJdbcConfiguration;
import almero.connector.databricks.commons.DatabricksMetadata;
import almero.connector.databricks.unitycatalog.jdbc.client.DatabricksJdbcClient;
import almero.connector.filter.Filter;
import almero.connector.filter.FilterConfiguration;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.JConnectorFactory;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.ConnectorId;
import almero.connector.source.ConnectorType;
import almero.connector.spi.SourceConnectorConfiguration;

/**
 * Factory that creates Databricks JDBC Source Connector instances.
 *
 */
@Extension
public class DatabricksJdbcConnectorFactory extends JConnectorFactory {
    /**
     * Identifier under which configuration() registers this connector's description.
     */
    private static final ConnectorId CONNECTOR_ID = new ConnectorId("databricks-jdbc");
    private static final SimpleLogger log = SimpleLogger.of(DatabricksJdbcConnectorFactory.class);
    /**
     * Kept as a BigDecimal so it can be the orElse fallback for the row-limit property, which
     * newConnector reads as a BigDecimal before narrowing it to int.
     */
    public static final BigDecimal DEFAULT_FINGERPRINT_SAMPLING_MAX_ROWS = new BigDecimal(FingerprintUtil.DEFAULT_FINGERPRINT_MAX_ROWS);

    /**
     * The form is keyed by a fixed UUID. Token, client id and secret are all declared in the same
     * section, so choosing between personal access token and OAuth is left to the values supplied.
     */
    public SourceConnectorConfiguration configuration() {
        return ConnectorBuilders.sourceConnectorConfiguration(CONNECTOR_ID)
                .connectorType(ConnectorType.dataset())
                .connectorClass(DatabricksJdbcConnector.class)
                .dataStorageForm(ConnectorBuilders
                        .sourcePropertyForm(UUID.fromString("dd69f52c-f27a-4f6c-add9-6774ca5e3caf"))
                        .label("Parameters")
                        .section(ConnectorBuilders
                                .sourceSection("Connection")
                                .property(DatabricksJdbcConfiguration.JDBC_URL)
                                // The token is used to login the database when personal access token is used.
                                .property(SimpleBearerAuthHandler.TOKEN)
                                // The clientId and the clientSecret are used to login the database when oauth are used.
                                .property(OAuth2Configuration.CLIENT_ID)
                                .property(OAuth2Configuration.CLIENT_SECRET)
                                .property(DatabricksJdbcConfiguration.HTTP_PATH)
                                // The fingerprintSamplingMaxRows represents the maximum of rows that can be used for fingerprinting
                                .property(DatabricksJdbcConfiguration.FINGERPRINT_SAMPLING_MAX_ROWS)
                                // Property that defines if the lineage must be retrieved from connector
                                .property(DatabricksJdbcConfiguration.LINEAGE)
                                .build())
                        .section(ConnectorBuilders
                                .sourceSection("Filter")
                                .property(FilterConfiguration.filterConf())
                                .build())
                        .build())
                .technicalMetadata(DatabricksMetadata.CATALOG_NAME)
                .technicalMetadata(DatabricksMetadata.SCHEMA_NAME)
                .technicalMetadata(DatabricksMetadata.TYPE)
                .technicalMetadata(DatabricksMetadata.DATA_SOURCE_FORMAT)
                .technicalMetadata(DatabricksMetadata.STORAGE_LOCATION)
                .technicalMetadata(DatabricksMetadata.CREATED_AT)
                .technicalMetadata(DatabricksMetadata.CREATED_BY)
                .technicalMetadata(DatabricksMetadata.UPDATED_AT)
                .technicalMetadata(DatabricksMetadata.UPDATED_BY)
                .technicalMetadata(DatabricksMetadata.OWNER)
                .technicalMetadata(DatabricksMetadata.SQL_QUERY_DIALECT)
                .technicalMetadata(DatabricksMetadata.SQL_QUERY)
                .build();

    }

    /**
     * Builds one connector per call from the saved property values and the connector's display
     * name. Any exception while connecting is logged and rethrown unchecked.
     */
    @Override
    public DatabricksJdbcConnector newConnector(PropertyValueMap configuration, String name) {
        // One tracing context carries the connector name through every log entry and helper call
        // below, so their output can be correlated.
        final TracingContext ctx =  TracingContext.newConnector(name);
        log.entry("databricks_unity_catalog_jdbc_new_connector")
                .context(ctx)
                .info();

        Filter databricksFilter = DatabricksFilter.compile(ctx, configuration);
        String completeJdbcUrl = DatabricksJdbcConfiguration.getCompleteConnectionUrl(ctx, configuration);
        // intValue drops any fractional part of the configured limit, for example 1000.9 becomes
        // 1000.
        int fingerprintSamplingMaxRows = configuration.get(DatabricksJdbcConfiguration.FINGERPRINT_SAMPLING_MAX_ROWS)
                .orElse(DEFAULT_FINGERPRINT_SAMPLING_MAX_ROWS).intValue();

        // If the lineage property is absent, lineage retrieval defaults to enabled.
        final boolean isLineageEnabled = configuration
                .get(DatabricksJdbcConfiguration.LINEAGE)
                .map(Boolean::valueOf)
                .orElse(true);
        log.entry("unity_catalog_lineage_configuration")
                .context(ctx)
                .with("is_lineage_enabled", isLineageEnabled)
                .info();

        // The try covers both opening the connection and constructing the client and connector.
        try {
            Connection databricksConnection = DatabricksJdbcConnection.createConnection(completeJdbcUrl, ctx);
            DatabricksJdbcClient catalogClient = new DatabricksJdbcClient(databricksConnection);
            log.entry("databricks_unity_catalog_jdbc_new_connector_created")
                    .context(ctx)
                    .info();
            // The compiled filter, the row limit and the lineage flag travel together in one
            // settings object.
            return new DatabricksJdbcConnector(catalogClient, name, new DatabricksJdbcConnectorSettings(databricksFilter, fingerprintSamplingMaxRows, isLineageEnabled));
        } catch (Exception e) {
            log.entry("databricks_unity_catalog_jdbc_connection_failed")
                    .context(ctx)
                    .error(e);
            // The message includes the connector name and the cause's message, and the original
            // exception is kept as the cause.
            throw new RuntimeException("Failed to create Databricks JDBC connector for "+name+": "+e.getMessage(), e);
        }
    }

}
