/*
 * Declares the JDBC-related connection properties and assembles the complete Databricks JDBC URL
 * from them. getCompleteConnectionUrl reads the auth settings and picks token auth or OAuth2
 * client-credential auth. The chosen builder starts from createJdbcUrl, which joins the base URL,
 * fixed transport options and the HTTP path, and then appends auth parameters as
 * semicolon-separated key=value pairs.
 */
package almero.connector.databricks.commons;

import java.util.Optional;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.http.client.auth.OAuth2Configuration;
import almero.connector.commons.http.client.auth.SimpleBearerAuthHandler;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.NumberSourceConnectionConfigurationProperty;
import almero.connector.source.SourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public class DatabricksJdbcConfiguration {

    private static final SimpleLogger log = SimpleLogger.of(DatabricksJdbcConfiguration.class);

    /**
     * Required property; createJdbcUrl reads it with getRequired as the start of every URL.
     */
    public static final StringSourceConnectionConfigurationProperty JDBC_URL =
            ConnectorBuilders.requiredStringConfig(
                UUID.fromString("7fa21e4e-8ae7-48d6-b926-4610067ddf7b"),
                ConfigPropertyKey.of("connection.url"),
                "Databricks JDBC URL"
            );

    /**
     * Required property, appended after httpPath= in every URL.
     */
    public static final StringSourceConnectionConfigurationProperty HTTP_PATH =
            ConnectorBuilders.requiredStringConfig(
                UUID.fromString("8dbedcf1-e79d-402e-b922-f076ba46a4a7"),
                ConfigPropertyKey.of("connection.http_path"),
                "HTTP Path (Databricks compute resources URL)"
            );

    /**
     * Built with the plain number factory rather than a required builder, unlike the two URL
     * properties.
     */
    public static final NumberSourceConnectionConfigurationProperty FINGERPRINT_SAMPLING_MAX_ROWS =
            SourceConnectionConfigurationProperty.number(
                UUID.fromString("6bdf7e01-cae4-4029-aeba-93884b2647b8"),
                ConfigPropertyKey.of("fingerprint.sampling_max_rows"),
                "Max number of lines sampled from fingerprinting"
            );

    /**
     * Declared as an optional string property, not a boolean, even though its label describes an
     * on/off switch.
     */
    public static final StringSourceConnectionConfigurationProperty LINEAGE =
            ConnectorBuilders.stringConfig(
                    UUID.fromString("e41e400f-4863-469a-95f0-3435ef6b2581"),
                    ConfigPropertyKey.of("lineage.enabled"),
                    "Activate Lineage"
            );


    /**
     * A bearer token takes precedence. When no token is set, both client id and client secret must
     * be present, or a ConnectorConfigurationException is thrown. For example, with token T the
     * result is the base URL plus
     * ";transportMode=http;ssl=1;httpPath=<path>;AuthMech=3;UID=token;PWD=T".
     */
    public static String getCompleteConnectionUrl(TracingContext ctx, PropertyValueMap configuration) {
        Optional<String> clientIdOpt = configuration.get(OAuth2Configuration.CLIENT_ID);
        Optional<String> clientSecretOpt = configuration.get(OAuth2Configuration.CLIENT_SECRET);
        Optional<String> tokenOpt = configuration.get(SimpleBearerAuthHandler.TOKEN);
        if((tokenOpt.isEmpty()) &&(clientIdOpt.isEmpty() || clientSecretOpt.isEmpty()))
            throw log.entry("databricks_jdbc_missing_authentication_properties").context(ctx).exception(ConnectorConfigurationException::new);

        // The get() calls in orElseGet cannot hit an empty Optional. The check above already
        // throws when the token is absent and either OAuth2 value is missing.
        return tokenOpt
                .map(token -> buildTokenAuthentication(configuration, token))
                .orElseGet(() ->
                        buildOauth2Authentication(configuration, clientIdOpt.get(), clientSecretOpt.get())
                );
    }

    @NotNull
    private static String buildOauth2Authentication(PropertyValueMap configuration, String clientId, String clientSecret) {
        return createJdbcUrl(configuration)
                .append(";AuthMech=11")
                .append(";Auth_Flow=1")
                .append(";OAuth2ClientId=").append(clientId)
                .append(";OAuth2Secret=").append(clientSecret)
                .toString();
    }

    @NotNull
    private static String buildTokenAuthentication(PropertyValueMap configuration, String token) {
        return createJdbcUrl(configuration)
                .append(";AuthMech=3")
                .append(";UID=token")
                .append(";PWD=").append(token)
                .toString();
    }

    @NotNull
    private static StringBuilder createJdbcUrl(PropertyValueMap configuration) {
        return new StringBuilder(configuration.getRequired(JDBC_URL))
                .append(";transportMode=http")
                .append(";ssl=1")
                .append(";httpPath=")
                .append(configuration.getRequired(HTTP_PATH));
    }
}
