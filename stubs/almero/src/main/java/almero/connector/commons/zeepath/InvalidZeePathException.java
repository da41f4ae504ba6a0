package almero.connector.commons.zeepath;

/**
 * Stand-in for the host SDK: a path that does not name an item of the connector.
 */
public class InvalidZeePathException extends RuntimeException {
    public InvalidZeePathException(String message) {
        super(message);
    }
}
