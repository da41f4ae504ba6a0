/*
 * Describes a struct column's JSON type and renders it as a native type string. Jackson binds it
 * through the generated immutable class and ignores unknown keys. getNativeType asks each field's
 * own type for its native type, so nested types appear inside the angle brackets.
 */
package almero.connector.databricks.unitycatalog.rest.client.model.fields;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * {"type":"struct","fields":[{"name":"city","type":"string","nullable":true,"metadata":{}}]}
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableStructFieldType.class)
@JsonDeserialize(as = ImmutableStructFieldType.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface StructFieldType extends FieldType {
    /**
     * Null when the JSON has no fields key; getNativeType turns that into an empty list instead of
     * failing.
     */
    @JsonProperty("fields")
    @Nullable
    List<JsonField> getFields();

    @Override
    default String getType() {
        // A fixed tag that reads no data, so it is the same for every struct, whatever the JSON
        // held.
        return "struct";
    }

    /**
     * e.g. "struct<city:string,zip:integer>"; no fields give "struct<>".
     */
    @Override
    default String getNativeType() {
        List<JsonField> fields = getFields() == null ? List.of() : getFields();
        // Each field becomes name:type, joined by commas between the prefix and suffix. The order
        // is the order of the fields list.
        return fields.stream()
                .map(field -> field.getName() + ":" + field.getType().getNativeType())
                .collect(Collectors.joining(",", "struct<", ">"));
    }
}
