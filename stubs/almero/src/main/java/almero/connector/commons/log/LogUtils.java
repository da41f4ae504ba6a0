package almero.connector.commons.log;

import java.util.Map;

import almero.connector.source.InternItemReference;

/**
 * Stand-in for the host SDK: log values of common types.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static Map<String, Object> logItemReference(String key, InternItemReference reference) {
        return Map.of(key, String.valueOf(reference));
    }
}
