package almero.connector.commons.http.client;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * Stand-in for the host SDK: the settings of a REST client.
 */
public final class RestClientConfiguration {
    /** The base URL that request paths are appended to. */
    public static final StringSourceConnectionConfigurationProperty API_ENDPOINT = ConnectorBuilders.requiredStringConfig(
            UUID.fromString("3c1b9a0e-6f2d-4a8b-9e71-2d5c4f8a0b13"), ConfigPropertyKey.of("api.endpoint"), "API endpoint");

    private RestClientConfiguration() {
    }
}
