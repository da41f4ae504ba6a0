package almero.connector.commons.zeepath;

import java.util.List;

import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;

/**
 * Stand-in for the host SDK: makes and reads item paths.
 */
public final class ZeePaths {

    private ZeePaths() {
    }

    public static ZeePath zeePath(List<String> segments) {
        return new ZeePath(List.copyOf(segments));
    }

    public static SourcePath sourcePath(ZeePath zeePath) {
        return new SourcePath(zeePath);
    }

    /** The escaped text of the path made of these segments. */
    public static String nativePath(List<String> segments) {
        return zeePath(segments).escapedValue();
    }

    public static List<String> segments(ZeePath zeePath) {
        return zeePath.parts();
    }
}
