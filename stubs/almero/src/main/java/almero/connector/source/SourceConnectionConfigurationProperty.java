package almero.connector.source;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;

/**
 * Stand-in for the host SDK: a connection setting shown in the connector's form.
 */
public abstract class SourceConnectionConfigurationProperty<T> extends SourceProperty<T> {
    protected SourceConnectionConfigurationProperty(UUID uuid, ConfigPropertyKey key, String label, boolean required) {
        super(uuid, key, label, required);
    }

    /** An optional number setting. */
    public static NumberSourceConnectionConfigurationProperty number(UUID uuid, ConfigPropertyKey key, String label) {
        return new NumberSourceConnectionConfigurationProperty(uuid, key, label, false);
    }
}
