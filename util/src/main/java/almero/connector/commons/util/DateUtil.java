package almero.connector.commons.util;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;

public class DateUtil {

    /**
     * The one display format of dates, always in UTC.
     */
    private static final DateTimeFormatter DISPLAY_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'").withZone(ZoneOffset.UTC);

    /**
     * Formats an instant for display, e.g. 2024-07-17 09:45:55 UTC.
     */
    public static String display(@NotNull Instant instant) {
        return DISPLAY_FORMAT.format(instant);
    }
}
