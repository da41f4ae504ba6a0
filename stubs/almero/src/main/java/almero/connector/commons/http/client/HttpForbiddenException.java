package almero.connector.commons.http.client;

/**
 * Stand-in for the host SDK: an HTTP request refused as forbidden (403).
 */
public class HttpForbiddenException extends RestException {
    public HttpForbiddenException(String message, Throwable cause) {
        super(message, cause);
    }
}
