/*
 * Registers the Unity Catalog dataset connector as a plugin extension and builds connector
 * instances from user settings. configuration() describes the settings form and the technical
 * metadata keys the connector reports. newConnector() reads those same settings back from a
 * PropertyValueMap. The endpoint's domain feeds both the OAuth2 token URL and the connector
 * itself, and one RestClient, wrapped in a DatabricksRestRestClient, is handed to the
 * DatabricksRestConnector it returns.
 */
package almero.connector.databricks.unitycatalog.rest;

import static almero.connector.commons.http.client.RestClientConfiguration.API_ENDPOINT;
import static almero.connector.databricks.commons.DatabricksMetadata.CATALOG_NAME;
import static almero.connector.databricks.commons.DatabricksMetadata.CREATED_AT;
import static almero.connector.databricks.commons.DatabricksMetadata.CREATED_BY;
import static almero.connector.databricks.commons.DatabricksMetadata.DATA_SOURCE_FORMAT;
import static almero.connector.databricks.commons.DatabricksMetadata.JOB_ID;
import static almero.connector.databricks.commons.DatabricksMetadata.JOB_NAME;
import static almero.connector.databricks.commons.DatabricksMetadata.JOB_URL;
import static almero.connector.databricks.commons.DatabricksMetadata.METASTORE_ID;
import static almero.connector.databricks.commons.DatabricksMetadata.SCHEMA_NAME;
import static almero.connector.databricks.commons.DatabricksMetadata.SQL_QUERY;
import static almero.connector.databricks.commons.DatabricksMetadata.SQL_QUERY_DIALECT;
import static almero.connector.databricks.commons.DatabricksMetadata.STORAGE_LOCATION;
import static almero.connector.databricks.commons.DatabricksMetadata.TABLE_ID;
import static almero.connector.databricks.commons.DatabricksMetadata.TYPE;
import static almero.connector.databricks.commons.DatabricksMetadata.UPDATED_AT;
import static almero.connector.databricks.commons.DatabricksMetadata.UPDATED_BY;
import static almero.connector.databricks.unitycatalog.rest.DatabricksRestConfiguration.LINEAGE;
import static almero.connector.filter.FilterConfiguration.filterConf;
import static almero.connector.jdk.ConnectorBuilders.sourceConnectorConfiguration;
import static almero.connector.jdk.ConnectorBuilders.sourcePropertyForm;
import static almero.connector.jdk.ConnectorBuilders.sourceSection;

import java.net.URI;
import java.util.Optional;
import java.util.UUID;

import org.pf4j.Extension;

import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.commons.db.DbReferenceFactory;
import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.http.client.auth.OAuth2AuthHandler;
import almero.connector.commons.http.client.auth.OAuth2Configuration;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;
import almero.connector.commons.proxy.ProxyCommonConfiguration;
import almero.connector.databricks.commons.DatabricksFilter;
import almero.connector.databricks.commons.urlparsing.UrlProvider;
import almero.connector.databricks.unitycatalog.rest.client.DatabricksRestRestClient;
import almero.connector.filter.Filter;
import almero.connector.jdk.JConnectorFactory;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.ConnectorId;
import almero.connector.source.ConnectorType;
import almero.connector.spi.SourceConnectorConfiguration;

@Extension
public class DatabricksRestConnectorFactory extends JConnectorFactory {
    /**
     * Connector identity; its name() is also passed to the DbReferenceFactory built for each
     * connector in newConnector.
     */
    private static final ConnectorId CONNECTOR_ID =
            new ConnectorId("databricks-unitycatalog");
    private static final SimpleLogger log = SimpleLogger.of(DatabricksRestConnectorFactory.class);
    /**
     * OAuth2 scope and token path used by newConnector; the path is appended directly to the
     * endpoint's domain, so it must keep its leading slash.
     */
    public static final String DATABRICKS_OAUTH2_SCOPE = "all-apis";
    public static final String DATABRICKS_OAUTH2_SUFFIX = "/oidc/v1/token";

    /**
     * The property keys placed in this form (API_ENDPOINT, LINEAGE, and the OAuth2, trust store,
     * proxy and filter sections) are the ones newConnector reads back from its PropertyValueMap,
     * so the two must stay in step.
     */
    public SourceConnectorConfiguration configuration() {

        return sourceConnectorConfiguration(CONNECTOR_ID)
                .connectorType(ConnectorType.dataset())
                .connectorClass(DatabricksRestConnector.class)
                .dataStorageForm(
                        sourcePropertyForm(UUID.fromString("ee74807f-38de-4ccc-a60f-9a0a04f76e96"))
                                .label("Parameters")
                                .section(sourceSection("Connection")
                                        .property(API_ENDPOINT)
                                        .build())
                                .section(OAuth2Configuration.section())
                                .section(sourceSection("Lineage")
                                        .property(LINEAGE)
                                        .build())
                                .section(TrustStoreConfig.section())
                                .section(ProxyCommonConfiguration.section())
                                .section(sourceSection("Filter")
                                        .property(filterConf())
                                        .build())
                                .build())
                .technicalMetadata(CATALOG_NAME)
                .technicalMetadata(SCHEMA_NAME)
                .technicalMetadata(METASTORE_ID)
                .technicalMetadata(TABLE_ID)
                .technicalMetadata(TYPE)
                .technicalMetadata(DATA_SOURCE_FORMAT)
                .technicalMetadata(STORAGE_LOCATION)
                .technicalMetadata(CREATED_AT)
                .technicalMetadata(CREATED_BY)
                .technicalMetadata(UPDATED_AT)
                .technicalMetadata(UPDATED_BY)
                .technicalMetadata(JOB_ID)
                .technicalMetadata(JOB_NAME)
                .technicalMetadata(JOB_URL)
                .technicalMetadata(SQL_QUERY_DIALECT)
                .technicalMetadata(SQL_QUERY)
                .build();
    }

    /**
     * Builds a connector from one saved configuration. A TracingContext named after the connector
     * tags every log entry, the filter is compiled once, and a single RestClient carrying the
     * OAuth2, proxy and trust store settings is created for the returned connector's catalog
     * client.
     */
    @Override
    public DatabricksRestConnector newConnector(PropertyValueMap configuration, String name) {
        TracingContext ctx = TracingContext.newConnector(name);
        log.entry("unity_catalog_new_connector").context(ctx).info();

        // Compile filter configuration
        Filter databricksFilter = DatabricksFilter.compile(ctx, configuration);

        // get endpoint from configuration
        String databricksUrl =  Optional.ofNullable(UrlProvider.getDomain(
                configuration.get(API_ENDPOINT).orElse("")
        )).orElse("");
        var restClient = RestClient
                .builder(ctx, "unity_catalog_rest_client")
                .configuration(configuration)
                .authHandler(OAuth2AuthHandler.builder()
                        .endpoint(URI.create(databricksUrl + DATABRICKS_OAUTH2_SUFFIX))
                        .scope(DATABRICKS_OAUTH2_SCOPE)
                        .configuration(configuration)
                        .build())
                .proxy(Proxy.builder().configuration(configuration).build())
                .trustStoreConfig(TrustStoreConfig.of(configuration))
                .build();
        // Boolean.valueOf gives true only for the text "true" in any letter case; any other value,
        // or an absent LINEAGE setting, leaves lineage off.
        boolean isLineageEnabled = configuration.get(LINEAGE).map(Boolean::valueOf).orElse(false);
        log.entry("unity_catalog_lineage_configuration")
                .context(ctx)
                .with("is_lineage_enabled", isLineageEnabled)
                .info();

        DatabricksRestRestClient catalogClient = new DatabricksRestRestClient(restClient);
        log.entry("unity_catalog_new_connector_created").context(ctx).info();
        // The connector receives the same domain that was used for the token URL, plus a
        // DbReferenceFactory keyed by the connector id's name and this connector's name.
        return new DatabricksRestConnector(catalogClient,
                name,
                databricksFilter,
                isLineageEnabled,
                databricksUrl,
                new DbReferenceFactory(CONNECTOR_ID.name(), name));
    }
}
