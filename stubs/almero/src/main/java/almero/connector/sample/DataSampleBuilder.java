package almero.connector.sample;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host SDK: builds a data sample row by row, cell by cell.
 */
public final class DataSampleBuilder {
    private final List<SampleField> fields;
    private final List<List<SampleCellValue>> rows = new ArrayList<>();

    private DataSampleBuilder(List<SampleField> fields) {
        this.fields = fields;
    }

    public static DataSampleBuilder of(List<SampleField> fields) {
        return new DataSampleBuilder(fields);
    }

    public DataSampleBuilder newRecord() {
        rows.add(new ArrayList<>());
        return this;
    }

    public DataSampleBuilder newCell(SampleCellValue cell) {
        rows.get(rows.size() - 1).add(cell);
        return this;
    }

    public DataSample build() {
        return new DataSample(List.copyOf(fields), List.copyOf(rows));
    }
}
