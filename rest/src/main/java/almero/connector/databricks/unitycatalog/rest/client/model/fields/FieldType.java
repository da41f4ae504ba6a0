package almero.connector.databricks.unitycatalog.rest.client.model.fields;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.jetbrains.annotations.Nullable;

/**
 * A Spark data type from a type JSON: a string names a primitive type, an object is an array,
 * map or struct type. FieldTypeDeserializer picks the concrete type.
 */
@JsonDeserialize(using = FieldTypeDeserializer.class)
public interface FieldType {
    /**
     * "struct", "array", "map" or the primitive's name as written in the JSON, e.g. "integer",
     * "decimal(10,2)".
     */
    String getType();

    /**
     * SQL type text, e.g. "array<string>", "struct<x:integer>"; a primitive gives its name as is.
     */
    String getNativeType();

    @JsonProperty("description")
    @Nullable
    String getDescription();
}
