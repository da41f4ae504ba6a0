/*
 * Map type of a Spark type JSON, read by FieldTypeDeserializer when an object's "type" is "map";
 * key and value are each any FieldType, so maps can hold nested types.
 */
package almero.connector.databricks.unitycatalog.rest.client.model.fields;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * {"type":"map","keyType":"string","valueType":"long","valueContainsNull":true}
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableMapFieldType.class)
@JsonDeserialize(as = ImmutableMapFieldType.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface MapFieldType extends FieldType {
    @JsonProperty("keyType")
    FieldType getKeyType();

    @JsonProperty("valueType")
    FieldType getValueType();

    /**
     * Read from the JSON but not used in the native type text.
     */
    @JsonProperty("valueContainsNull")
    boolean isValueContainsNull();

    @Override
    default String getType() {
        return "map";
    }

    /**
     * e.g. "map<string,long>".
     */
    @Override
    default String getNativeType() {
        // Recurses into both sides with no space after the comma: key "string" and value array of
        // "long" give "map<string,array<long>>".
        return "map<" + getKeyType().getNativeType() + "," + getValueType().getNativeType() + ">";
    }
}
