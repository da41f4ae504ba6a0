package almero.connector.jdk;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host SDK: the host's fingerprint accumulator. It counts the rows it is given and, for
 * each field, its null and distinct values.
 */
public class IteratorAccumulatorJavaAdaptor {
    private boolean initialized;
    private boolean ended;
    private long rows;
    private final Map<String, Long> nulls = new LinkedHashMap<>();
    private final Map<String, Set<Object>> distinct = new LinkedHashMap<>();

    public void init() {
        initialized = true;
    }

    public void readRow(Map<String, Object> row) {
        rows++;
        row.forEach((field, value) -> {
            nulls.merge(field, value == null ? 1L : 0L, Long::sum);
            Set<Object> values = distinct.computeIfAbsent(field, f -> new HashSet<>());
            if (value != null) {
                values.add(value);
            }
        });
    }

    public void end() {
        ended = true;
    }

    /** What was counted: rows, and per field its nulls and distinct values. */
    public Map<String, Object> counts() {
        Map<String, Object> fields = new LinkedHashMap<>();
        distinct.forEach((field, values) -> fields.put(field, Map.of("nulls", nulls.get(field), "distinct", values.size())));
        return Map.of("initialized", initialized, "ended", ended, "rows", rows, "fields", fields);
    }
}
