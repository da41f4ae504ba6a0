package almero.connector.filter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host SDK: an item tested by a filter, as the values of its keys.
 */
public record FilterItem(Map<FilterKey, String> values) {
    public static FilterItem of(FilterKeyValue... keyValues) {
        Map<FilterKey, String> values = new HashMap<>();
        for (FilterKeyValue keyValue : keyValues) {
            values.put(keyValue.key(), keyValue.value().text());
        }
        return new FilterItem(values);
    }
}
