package almero.connector.commons.json;

/**
 * Stand-in for the host SDK: a response body that could not be decoded as the expected JSON.
 */
public class JsonParsingException extends RuntimeException {
    public JsonParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
