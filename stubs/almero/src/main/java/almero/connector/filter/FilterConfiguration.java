package almero.connector.filter;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * Stand-in for the host SDK: the filter setting, an expression such as "catalog = 'main' and not table ~ 'tmp_*'".
 */
public final class FilterConfiguration {
    private static final StringSourceConnectionConfigurationProperty FILTER = ConnectorBuilders.stringConfig(
            UUID.fromString("0f7c5a52-3d55-4a0e-9f3e-5b1f2d7c8a61"), ConfigPropertyKey.of("filter"), "Filter");

    private FilterConfiguration() {
    }

    public static StringSourceConnectionConfigurationProperty filterConf() {
        return FILTER;
    }
}
