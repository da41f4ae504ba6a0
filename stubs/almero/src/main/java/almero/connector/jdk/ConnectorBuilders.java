package almero.connector.jdk;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.source.ConnectorId;
import almero.connector.source.ForeignKey;
import almero.connector.source.LongTextSourceTechnicalMetadata;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourceField;
import almero.connector.source.SourceProcess;
import almero.connector.source.StringSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceTechnicalMetadata;
import almero.connector.source.TagsSourceTechnicalMetadata;
import almero.connector.source.UrlSourceTechnicalMetadata;
import almero.connector.spi.SourceConnectorConfiguration;

/**
 * Stand-in for the host SDK: the builders of settings, metadata, forms and extracted items.
 */
public final class ConnectorBuilders {

    private ConnectorBuilders() {
    }

    public static StringSourceConnectionConfigurationProperty requiredStringConfig(UUID uuid, ConfigPropertyKey key, String label) {
        return new StringSourceConnectionConfigurationProperty(uuid, key, label, true);
    }

    public static StringSourceConnectionConfigurationProperty stringConfig(UUID uuid, ConfigPropertyKey key, String label) {
        return new StringSourceConnectionConfigurationProperty(uuid, key, label, false);
    }

    public static StringSourceTechnicalMetadata stringData(UUID uuid, String label) {
        return new StringSourceTechnicalMetadata(uuid, label);
    }

    public static LongTextSourceTechnicalMetadata longTextData(UUID uuid, String label) {
        return new LongTextSourceTechnicalMetadata(uuid, label);
    }

    public static TagsSourceTechnicalMetadata tagsData(UUID uuid, String label) {
        return new TagsSourceTechnicalMetadata(uuid, label);
    }

    public static UrlSourceTechnicalMetadata urlData(UUID uuid, String label) {
        return new UrlSourceTechnicalMetadata(uuid, label);
    }

    public static SourceConnectorConfiguration.Builder sourceConnectorConfiguration(ConnectorId connectorId) {
        return new SourceConnectorConfiguration.Builder(connectorId);
    }

    public static SourceConnectorConfiguration.FormBuilder sourcePropertyForm(UUID uuid) {
        return new SourceConnectorConfiguration.FormBuilder(uuid);
    }

    public static SourceConnectorConfiguration.SectionBuilder sourceSection(String label) {
        return new SourceConnectorConfiguration.SectionBuilder(label);
    }

    public static SourceDataset.Builder sourceDataset(String name) {
        return new SourceDataset.Builder(name);
    }

    public static SourceProcess.Builder sourceProcess(String name) {
        return new SourceProcess.Builder(name);
    }

    public static SourceField.Builder sourceField(String name) {
        return new SourceField.Builder(name);
    }

    public static ForeignKey.Builder foreignKey(String targetNativePath) {
        return new ForeignKey.Builder(targetNativePath);
    }
}
