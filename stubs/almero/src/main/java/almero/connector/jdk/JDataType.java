package almero.connector.jdk;

/**
 * Stand-in for the host SDK: the data types of fields.
 */
public enum JDataType {
    Boolean, Byte, Integer, Long, Double, String, Date, Timestamp, Binary, Map, Struct, Unknown, Null
}
