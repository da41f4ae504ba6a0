package almero.connector.commons.proxy;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.NumberSourceConnectionConfigurationProperty;
import almero.connector.source.SourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceConnectionConfigurationProperty;
import almero.connector.spi.SourceConnectorConfiguration;

/**
 * Stand-in for the host SDK: the HTTP proxy settings.
 */
public final class ProxyCommonConfiguration {
    public static final StringSourceConnectionConfigurationProperty PROXY_HOST = ConnectorBuilders.stringConfig(
            UUID.fromString("e8a1c4d7-3b6f-4c2a-9d5e-0f7b2a8c1e46"), ConfigPropertyKey.of("proxy.host"), "Proxy host");
    public static final NumberSourceConnectionConfigurationProperty PROXY_PORT = SourceConnectionConfigurationProperty.number(
            UUID.fromString("f1b3d6e9-7c4a-4d8b-8e2f-a5c0d3b7e918"), ConfigPropertyKey.of("proxy.port"), "Proxy port");

    private ProxyCommonConfiguration() {
    }

    public static SourceConnectorConfiguration.Section section() {
        return ConnectorBuilders.sourceSection("Proxy").property(PROXY_HOST).property(PROXY_PORT).build();
    }
}
