package almero.connector.commons.http.client.auth;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.json.JsonParsingException;
import almero.connector.jdk.PropertyValueMap;

/**
 * Stand-in for the host SDK: gets an access token by the OAuth2 client credentials grant (HTTP Basic client
 * id and secret, form grant_type and scope) and keeps it until it expires.
 */
public final class OAuth2AuthHandler {
    private final URI endpoint;
    private final String scope;
    private final PropertyValueMap configuration;
    private String token;
    private Instant expiry = Instant.MIN;

    private OAuth2AuthHandler(Builder builder) {
        this.endpoint = builder.endpoint;
        this.scope = builder.scope;
        this.configuration = builder.configuration;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The current access token, asked for again when it is missing or expired. */
    public synchronized String token(HttpClient http) {
        if (token == null || Instant.now().isAfter(expiry)) {
            String credentials = configuration.get(OAuth2Configuration.CLIENT_ID).orElse("") + ":"
                    + configuration.get(OAuth2Configuration.CLIENT_SECRET).orElse("");
            HttpRequest request = HttpRequest.newBuilder(endpoint)
                    .timeout(Duration.ofSeconds(60))
                    .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("grant_type=client_credentials&scope="
                            + URLEncoder.encode(scope, StandardCharsets.UTF_8)))
                    .build();
            String body = RestClient.send(http, request);
            try {
                JsonNode answer = new ObjectMapper().readTree(body);
                token = answer.path("access_token").asText();
                expiry = Instant.now().plusSeconds(answer.path("expires_in").asLong(3600) - 30);
            } catch (JsonProcessingException e) {
                throw new JsonParsingException("Cannot decode the token response: " + e.getOriginalMessage(), e);
            }
        }
        return token;
    }

    public static final class Builder {
        private URI endpoint;
        private String scope = "";
        private PropertyValueMap configuration = PropertyValueMap.create();

        public Builder endpoint(URI endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder scope(String scope) {
            this.scope = scope;
            return this;
        }

        public Builder configuration(PropertyValueMap configuration) {
            this.configuration = configuration;
            return this;
        }

        public OAuth2AuthHandler build() {
            return new OAuth2AuthHandler(this);
        }
    }
}
