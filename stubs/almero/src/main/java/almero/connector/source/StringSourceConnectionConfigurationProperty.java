package almero.connector.source;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;

/**
 * Stand-in for the host SDK: a connection setting whose value is a String.
 */
public class StringSourceConnectionConfigurationProperty extends SourceConnectionConfigurationProperty<String> {
    public StringSourceConnectionConfigurationProperty(UUID uuid, ConfigPropertyKey key, String label, boolean required) {
        super(uuid, key, label, required);
    }
}
