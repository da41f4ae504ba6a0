package almero.connector.source;

import java.util.Objects;
import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;

/**
 * Stand-in for the host SDK: a typed property, either a connection setting (with a key) or a technical
 * metadata entry of an item (key null). Properties are equal when their UUIDs are.
 */
public abstract class SourceProperty<T> {
    private final UUID uuid;
    private final ConfigPropertyKey key;
    private final String label;
    private final boolean required;

    protected SourceProperty(UUID uuid, ConfigPropertyKey key, String label, boolean required) {
        this.uuid = uuid;
        this.key = key;
        this.label = label;
        this.required = required;
    }

    public UUID getUuid() {
        return uuid;
    }

    public ConfigPropertyKey getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SourceProperty && uuid.equals(((SourceProperty<?>) o).uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }

    @Override
    public String toString() {
        return key != null ? key.key() : label;
    }
}
