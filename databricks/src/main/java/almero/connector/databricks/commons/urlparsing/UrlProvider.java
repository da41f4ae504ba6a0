package almero.connector.databricks.commons.urlparsing;

import java.net.URI;
import java.net.URISyntaxException;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the workspace URLs the connectors need from a configured URL.
 */
public final class UrlProvider {

    private UrlProvider() {
    }

    /**
     * Keeps only scheme, host and port: "https://h.example:8443/a/b?q=1" gives
     * "https://h.example:8443", and a domain is returned unchanged. Null when the URL is null,
     * empty, unparsable, or has no scheme or host.
     */
    @Nullable
    public static String getDomain(@Nullable String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null || uri.getHost() == null) {
                return null;
            }
            String port = uri.getPort() == -1 ? "" : ":" + uri.getPort();
            return uri.getScheme() + "://" + uri.getHost() + port;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * The job's page in the workspace, "<baseUrl>/jobs/<jobId>"; null when either part is null or
     * empty. The base URL is used as given, so it should carry no trailing slash.
     */
    @Nullable
    public static String constructJobUrl(@Nullable String baseUrl, @Nullable String jobId) {
        if (baseUrl == null || baseUrl.isEmpty() || jobId == null || jobId.isEmpty()) {
            return null;
        }
        return baseUrl + "/jobs/" + jobId;
    }
}
