package almero.connector.sample;

/**
 * Stand-in for the host SDK: a column of a data sample.
 */
public record SampleField(String name, SampleFieldType type) {
}
