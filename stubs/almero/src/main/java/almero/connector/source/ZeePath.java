package almero.connector.source;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Stand-in for the host SDK: the path of an item as a list of segments. Its escaped text joins the segments
 * with "/", a "/" or a backslash inside a segment being preceded by a backslash.
 */
public record ZeePath(List<String> parts) {

    public List<String> partsAsStringJavaList() {
        return parts;
    }

    @JsonValue
    public String escapedValue() {
        return parts.stream()
                .map(part -> part.replace("\\", "\\\\").replace("/", "\\/"))
                .collect(Collectors.joining("/"));
    }

    /** Reads an escaped text back into its segments. */
    public static ZeePath parse(String escaped) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            if (c == '\\' && i + 1 < escaped.length()) {
                part.append(escaped.charAt(++i));
            } else if (c == '/') {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        return new ZeePath(List.copyOf(parts));
    }

    @Override
    public String toString() {
        return escapedValue();
    }
}
