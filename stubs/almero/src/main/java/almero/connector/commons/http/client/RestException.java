package almero.connector.commons.http.client;

/**
 * Stand-in for the host SDK: a failed HTTP request.
 */
public class RestException extends RuntimeException {
    public RestException(String message, Throwable cause) {
        super(message, cause);
    }
}
