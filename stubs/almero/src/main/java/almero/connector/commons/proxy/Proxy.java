package almero.connector.commons.proxy;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.http.HttpClient;

import almero.connector.jdk.PropertyValueMap;

/**
 * Stand-in for the host SDK: the HTTP proxy of a client, when one is set.
 */
public final class Proxy {
    private final String host;
    private final int port;

    private Proxy(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Sends the client's requests through this proxy, when one is set. */
    public void apply(HttpClient.Builder http) {
        if (host != null) {
            http.proxy(ProxySelector.of(new InetSocketAddress(host, port)));
        }
    }

    public static final class Builder {
        private PropertyValueMap configuration = PropertyValueMap.create();

        public Builder configuration(PropertyValueMap configuration) {
            this.configuration = configuration;
            return this;
        }

        public Proxy build() {
            return new Proxy(configuration.get(ProxyCommonConfiguration.PROXY_HOST).orElse(null),
                    configuration.get(ProxyCommonConfiguration.PROXY_PORT).orElse(BigDecimal.valueOf(8080)).intValue());
        }
    }
}
