package almero.connector.spi;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import almero.connector.source.ConnectorId;
import almero.connector.source.ConnectorType;
import almero.connector.source.SourceConnectionConfigurationProperty;
import almero.connector.source.SourceProperty;

/**
 * Stand-in for the host SDK: what a connector declares to the host: its id and type, the form of its
 * settings, and the technical metadata it may report.
 */
public record SourceConnectorConfiguration(ConnectorId connectorId, ConnectorType connectorType,
                                           Class<?> connectorClass, Form dataStorageForm,
                                           List<SourceProperty<?>> technicalMetadata) {

    /** A settings form, made of sections. */
    public record Form(UUID uuid, String label, List<Section> sections) {
    }

    /** A titled group of settings. */
    public record Section(String label, List<SourceConnectionConfigurationProperty<?>> properties) {
    }

    public static class Builder {
        private final ConnectorId connectorId;
        private ConnectorType connectorType;
        private Class<?> connectorClass;
        private Form dataStorageForm;
        private final List<SourceProperty<?>> technicalMetadata = new ArrayList<>();

        public Builder(ConnectorId connectorId) {
            this.connectorId = connectorId;
        }

        public Builder connectorType(ConnectorType connectorType) {
            this.connectorType = connectorType;
            return this;
        }

        public Builder connectorClass(Class<?> connectorClass) {
            this.connectorClass = connectorClass;
            return this;
        }

        public Builder dataStorageForm(Form dataStorageForm) {
            this.dataStorageForm = dataStorageForm;
            return this;
        }

        public Builder technicalMetadata(SourceProperty<?> metadata) {
            technicalMetadata.add(metadata);
            return this;
        }

        public SourceConnectorConfiguration build() {
            return new SourceConnectorConfiguration(connectorId, connectorType, connectorClass, dataStorageForm, List.copyOf(technicalMetadata));
        }
    }

    public static class FormBuilder {
        private final UUID uuid;
        private String label;
        private final List<Section> sections = new ArrayList<>();

        public FormBuilder(UUID uuid) {
            this.uuid = uuid;
        }

        public FormBuilder label(String label) {
            this.label = label;
            return this;
        }

        public FormBuilder section(Section section) {
            sections.add(section);
            return this;
        }

        public Form build() {
            return new Form(uuid, label, List.copyOf(sections));
        }
    }

    public static class SectionBuilder {
        private final String label;
        private final List<SourceConnectionConfigurationProperty<?>> properties = new ArrayList<>();

        public SectionBuilder(String label) {
            this.label = label;
        }

        public SectionBuilder property(SourceConnectionConfigurationProperty<?> property) {
            properties.add(property);
            return this;
        }

        public Section build() {
            return new Section(label, List.copyOf(properties));
        }
    }
}
