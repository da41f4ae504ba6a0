package almero.connector.commons.log;

import java.util.List;

import almero.connector.source.ZeePath;

/**
 * Stand-in for the host SDK: what a log entry belongs to: an operation of a connection, and its subject.
 */
public record TracingContext(String operation, String connection, String subject) {

    public static TracingContext newConnector(String connection) {
        return new TracingContext("new_connector", connection, null);
    }

    public static TracingContext inventory(String connection) {
        return new TracingContext("inventory", connection, null);
    }

    public static TracingContext extractItem(String connection, ZeePath path) {
        return new TracingContext("extract_item", connection, String.valueOf(path));
    }

    public static TracingContext dataSampling(String connection, ZeePath path) {
        return new TracingContext("data_sampling", connection, String.valueOf(path));
    }

    public static TracingContext fingerprint(String connection, ZeePath path, List<String> fields) {
        return new TracingContext("fingerprint", connection, path + " " + fields);
    }

    public static TracingContext estimateCount(String connection, ZeePath path) {
        return new TracingContext("estimate_count", connection, String.valueOf(path));
    }

    public static TracingContext checkFieldAndType(String connection, ZeePath path, List<String> fields) {
        return new TracingContext("check_field_and_type", connection, path + " " + fields);
    }
}
