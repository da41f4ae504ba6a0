package almero.connector.source;

import java.math.BigDecimal;
import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;

/**
 * Stand-in for the host SDK: a connection setting whose value is a BigDecimal.
 */
public class NumberSourceConnectionConfigurationProperty extends SourceConnectionConfigurationProperty<BigDecimal> {
    public NumberSourceConnectionConfigurationProperty(UUID uuid, ConfigPropertyKey key, String label, boolean required) {
        super(uuid, key, label, required);
    }
}
