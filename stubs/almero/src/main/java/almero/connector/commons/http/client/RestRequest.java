package almero.connector.commons.http.client;

import java.util.List;

import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Pair;

/**
 * Stand-in for the host SDK: a GET request of a path, with query parameters and headers, whose JSON
 * response is decoded as the response type.
 */
public record RestRequest<T>(Class<T> responseType, TracingContext ctx, String path,
                             List<Pair<String, String>> queryParams, List<Pair<String, String>> headers) {

    public static <T> Builder<T> builder(Class<T> responseType) {
        return new Builder<>(responseType);
    }

    public static final class Builder<T> {
        private final Class<T> responseType;
        private TracingContext ctx;
        private String path = "";
        private List<Pair<String, String>> queryParams = List.of();
        private List<Pair<String, String>> headers = List.of();

        private Builder(Class<T> responseType) {
            this.responseType = responseType;
        }

        public Builder<T> ctx(TracingContext ctx) {
            this.ctx = ctx;
            return this;
        }

        public Builder<T> path(String path) {
            this.path = path;
            return this;
        }

        public Builder<T> queryParams(List<Pair<String, String>> queryParams) {
            this.queryParams = queryParams;
            return this;
        }

        public Builder<T> headers(List<Pair<String, String>> headers) {
            this.headers = headers;
            return this;
        }

        public RestRequest<T> build() {
            return new RestRequest<>(responseType, ctx, path, queryParams, headers);
        }
    }
}
