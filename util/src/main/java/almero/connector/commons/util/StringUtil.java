package almero.connector.commons.util;

import org.jetbrains.annotations.Nullable;

public class StringUtil {

    /**
     * @return true when the text is neither null nor empty.
     */
    public static boolean nonEmpty(@Nullable String text) {
        return text != null && !text.isEmpty();
    }
}
