package almero.connector.commons.http.client.auth;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * Stand-in for the host SDK: the personal access token setting.
 */
public final class SimpleBearerAuthHandler {
    public static final StringSourceConnectionConfigurationProperty TOKEN = ConnectorBuilders.stringConfig(
            UUID.fromString("5e8f0c3b-2a7d-4b1e-9f64-c0a3d8e2b157"), ConfigPropertyKey.of("auth.token"), "Token");

    private SimpleBearerAuthHandler() {
    }
}
