package almero.connector;

import almero.connector.source.SourceConnectionConfigurationProperty;

/**
 * Stand-in for the host SDK's configuration error: a setting is missing or wrong.
 */
public class ConnectorConfigurationException extends RuntimeException {
    private final SourceConnectionConfigurationProperty<?> property;

    public ConnectorConfigurationException(String message) {
        this(null, message, null);
    }

    public ConnectorConfigurationException(SourceConnectionConfigurationProperty<?> property, String message, Throwable cause) {
        super(message, cause);
        this.property = property;
    }

    /** The setting at fault, or null when none is named. */
    public SourceConnectionConfigurationProperty<?> getProperty() {
        return property;
    }
}
