package almero.connector.sample;

/**
 * Stand-in for the host SDK: the types of the cells of a data sample.
 */
public enum SampleFieldType {
    BOOLEAN, BINARY, NUMBER, STRING, DATE, TIME, TIMESTAMP, MAP, STRUCT, UNKNOWN, NULL
}
