package almero.connector.jdk;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import almero.connector.ConnectorConfigurationException;
import almero.connector.source.PropertyValues;
import almero.connector.source.SourceConnectionConfigurationProperty;
import almero.connector.source.SourceProperty;

/**
 * Stand-in for the host SDK: property values being gathered, typed by their property: the settings of a
 * connection, or the technical metadata of an item.
 */
public final class PropertyValueMap {
    private final Map<SourceProperty<?>, Object> values = new LinkedHashMap<>();

    public static PropertyValueMap create() {
        return new PropertyValueMap();
    }

    /** Sets a value; a null value is skipped. */
    public <T> PropertyValueMap put(SourceProperty<T> property, T value) {
        if (value != null) {
            values.put(property, value);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> get(SourceProperty<T> property) {
        return Optional.ofNullable((T) values.get(property));
    }

    public <T> T getRequired(SourceConnectionConfigurationProperty<T> property) {
        return get(property).orElseThrow(() ->
                new ConnectorConfigurationException(property, "Missing required setting " + property, null));
    }

    public PropertyValues toPropertyValues() {
        return new PropertyValues(values);
    }

    @Override
    public String toString() {
        return values.keySet().toString();
    }
}
