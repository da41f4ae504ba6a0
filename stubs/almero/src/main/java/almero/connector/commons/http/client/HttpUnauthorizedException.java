package almero.connector.commons.http.client;

/**
 * Stand-in for the host SDK: an HTTP request refused as unauthenticated (401).
 */
public class HttpUnauthorizedException extends RestException {
    public HttpUnauthorizedException(String message, Throwable cause) {
        super(message, cause);
    }
}
