/*
 * Array type of a Spark type JSON, read by FieldTypeDeserializer when an object's "type" is
 * "array"; its element is any FieldType, so arrays can nest.
 */
package almero.connector.databricks.unitycatalog.rest.client.model.fields;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * {"type":"array","elementType":"string","containsNull":true}
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableArrayFieldType.class)
@JsonDeserialize(as = ImmutableArrayFieldType.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface ArrayFieldType extends FieldType {
    @JsonProperty("elementType")
    FieldType getElementType();

    @Override
    default String getType() {
        // Fixed, so the JSON "type" value is not stored.
        return "array";
    }

    /**
     * e.g. "array<string>".
     */
    @Override
    default String getNativeType() {
        // Recurses into the element: an element type of array of "integer" gives
        // "array<array<integer>>".
        return "array<" + getElementType().getNativeType() + ">";
    }
}
