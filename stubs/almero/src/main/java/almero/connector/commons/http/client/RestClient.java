package almero.connector.commons.http.client;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.stream.Collectors;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.commons.http.client.auth.OAuth2AuthHandler;
import almero.connector.commons.json.JsonParsingException;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;
import almero.connector.jdk.PropertyValueMap;

/**
 * Stand-in for the host SDK: sends GET requests to the configured API endpoint, authenticated by its
 * handler, and decodes their JSON responses. A 401 answer throws HttpUnauthorizedException, a 403
 * HttpForbiddenException, any other failure RestException, and an undecodable body
 * JsonParsingException.
 */
public class RestClient implements Closeable {
    private static final SimpleLogger log = SimpleLogger.of(RestClient.class);
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final TracingContext ctx;
    private final String name;
    private final PropertyValueMap configuration;
    private final OAuth2AuthHandler authHandler;
    private final HttpClient http;
    private volatile boolean closed;

    private RestClient(Builder builder) {
        this.ctx = builder.ctx;
        this.name = builder.name;
        this.configuration = builder.configuration;
        this.authHandler = builder.authHandler;
        HttpClient.Builder http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30));
        if (builder.proxy != null) {
            builder.proxy.apply(http);
        }
        if (builder.trustStoreConfig != null) {
            builder.trustStoreConfig.apply(http);
        }
        this.http = http.build();
    }

    public static Builder builder(TracingContext ctx, String name) {
        return new Builder(ctx, name);
    }

    public <T> T get(RestRequest<T> request) {
        if (closed) {
            throw new RestException(name + " is closed", null);
        }
        String endpoint = configuration.getRequired(RestClientConfiguration.API_ENDPOINT).replaceAll("/+$", "");
        String query = request.queryParams().stream()
                .map(p -> encode(p.getFirst()) + "=" + encode(p.getSecond()))
                .collect(Collectors.joining("&"));
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(endpoint + request.path() + (query.isEmpty() ? "" : "?" + query)))
                .timeout(Duration.ofSeconds(60))
                .header("Accept", "application/json")
                .GET();
        request.headers().forEach(header -> builder.header(header.getFirst(), header.getSecond()));
        if (authHandler != null) {
            builder.header("Authorization", "Bearer " + authHandler.token(http));
        }
        log.entry(name + "_get").context(request.ctx() != null ? request.ctx() : ctx).with("path", request.path()).debug();
        String body = send(http, builder.build());
        try {
            return MAPPER.readValue(body, request.responseType());
        } catch (JsonProcessingException e) {
            throw new JsonParsingException("Cannot decode the response of " + request.path() + ": " + e.getOriginalMessage(), e);
        }
    }

    /** Sends a request and returns the body of a successful answer, else throws the exception for its status. */
    public static String send(HttpClient http, HttpRequest request) {
        HttpResponse<String> response;
        try {
            response = http.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new RestException("Request failed: " + request.uri() + ": " + e, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RestException("Request interrupted: " + request.uri(), e);
        }
        String message = "HTTP " + response.statusCode() + " from " + request.uri().getPath() + ": " + response.body();
        switch (response.statusCode() / 100 == 2 ? 200 : response.statusCode()) {
            case 200: return response.body();
            case 401: throw new HttpUnauthorizedException(message, null);
            case 403: throw new HttpForbiddenException(message, null);
            default: throw new RestException(message, null);
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        closed = true;
    }

    public static final class Builder {
        private final TracingContext ctx;
        private final String name;
        private PropertyValueMap configuration = PropertyValueMap.create();
        private OAuth2AuthHandler authHandler;
        private Proxy proxy;
        private TrustStoreConfig trustStoreConfig;

        private Builder(TracingContext ctx, String name) {
            this.ctx = ctx;
            this.name = name;
        }

        public Builder configuration(PropertyValueMap configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder authHandler(OAuth2AuthHandler authHandler) {
            this.authHandler = authHandler;
            return this;
        }

        public Builder proxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }

        public Builder trustStoreConfig(TrustStoreConfig trustStoreConfig) {
            this.trustStoreConfig = trustStoreConfig;
            return this;
        }

        public RestClient build() {
            return new RestClient(this);
        }
    }
}
