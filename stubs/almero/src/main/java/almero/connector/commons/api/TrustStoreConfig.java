package almero.connector.commons.api;

import java.io.InputStream;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import almero.connector.ConnectorConfigurationException;
import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.StringSourceConnectionConfigurationProperty;
import almero.connector.spi.SourceConnectorConfiguration;

/**
 * Stand-in for the host SDK: the trust store settings; when a trust store is set, HTTPS trusts its
 * certificates instead of the default ones.
 */
public final class TrustStoreConfig {
    public static final StringSourceConnectionConfigurationProperty TRUST_STORE_PATH = ConnectorBuilders.stringConfig(
            UUID.fromString("c2e5a8f1-4d3b-4a9c-b6e7-8f1d0a2c5e34"), ConfigPropertyKey.of("truststore.path"), "Trust store file");
    public static final StringSourceConnectionConfigurationProperty TRUST_STORE_PASSWORD = ConnectorBuilders.stringConfig(
            UUID.fromString("d4f6b9a3-5e2c-4b8d-a7f0-9e3c1b4d6f25"), ConfigPropertyKey.of("truststore.password"), "Trust store password");

    private final String path;
    private final String password;

    private TrustStoreConfig(String path, String password) {
        this.path = path;
        this.password = password;
    }

    public static SourceConnectorConfiguration.Section section() {
        return ConnectorBuilders.sourceSection("Trust store").property(TRUST_STORE_PATH).property(TRUST_STORE_PASSWORD).build();
    }

    public static TrustStoreConfig of(PropertyValueMap configuration) {
        return new TrustStoreConfig(configuration.get(TRUST_STORE_PATH).orElse(null), configuration.get(TRUST_STORE_PASSWORD).orElse(""));
    }

    /** Makes the client trust this store, when one is set. */
    public void apply(HttpClient.Builder http) {
        if (path == null) {
            return;
        }
        try (InputStream in = Files.newInputStream(Path.of(path))) {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(in, password.toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, trust.getTrustManagers(), null);
            http.sslContext(ssl);
        } catch (Exception e) {
            throw new ConnectorConfigurationException(TRUST_STORE_PATH, "Cannot load the trust store " + path + ": " + e, e);
        }
    }
}
