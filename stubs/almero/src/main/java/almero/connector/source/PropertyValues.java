package almero.connector.source;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Stand-in for the host SDK: the property values of an item, fixed once built.
 */
public final class PropertyValues {
    private final Map<SourceProperty<?>, Object> values;

    public PropertyValues(Map<SourceProperty<?>, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(SourceProperty<T> property) {
        return (T) values.get(property);
    }

    @JsonValue
    public Map<String, Object> byLabel() {
        Map<String, Object> result = new LinkedHashMap<>();
        values.forEach((property, value) -> result.put(property.getLabel(), value));
        return result;
    }

    @Override
    public String toString() {
        return byLabel().toString();
    }
}
