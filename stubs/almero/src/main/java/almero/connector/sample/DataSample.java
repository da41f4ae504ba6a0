package almero.connector.sample;

import java.util.List;

/**
 * Stand-in for the host SDK: sampled rows of a dataset with their fields.
 */
public record DataSample(List<SampleField> fields, List<List<SampleCellValue>> rows) {
}
