package almero.connector.commons.http.client.auth;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceConnectionConfigurationProperty;
import almero.connector.spi.SourceConnectorConfiguration;

/**
 * Stand-in for the host SDK: the OAuth2 client credentials settings.
 */
public final class OAuth2Configuration {
    public static final StringSourceConnectionConfigurationProperty CLIENT_ID = ConnectorBuilders.stringConfig(
            UUID.fromString("9a4e2c71-0b5d-4f3e-8c6a-1d7b2e9f4a05"), ConfigPropertyKey.of("oauth2.client_id"), "Client ID");
    public static final StringSourceConnectionConfigurationProperty CLIENT_SECRET = ConnectorBuilders.stringConfig(
            UUID.fromString("b7d3f1a2-6c4e-4e8b-a5d9-3f2c1e0b7a96"), ConfigPropertyKey.of("oauth2.client_secret"), "Client secret");

    private OAuth2Configuration() {
    }

    public static SourceConnectorConfiguration.Section section() {
        return ConnectorBuilders.sourceSection("OAuth2").property(CLIENT_ID).property(CLIENT_SECRET).build();
    }
}
