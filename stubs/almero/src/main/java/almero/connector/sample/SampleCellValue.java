package almero.connector.sample;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Stand-in for the host SDK: one cell of a data sample; an empty cell holds null.
 */
public record SampleCellValue(@JsonValue Object value) {

    public static SampleCellValue of(Object value) {
        return new SampleCellValue(value);
    }

    public static SampleCellValue empty() {
        return new SampleCellValue(null);
    }
}
