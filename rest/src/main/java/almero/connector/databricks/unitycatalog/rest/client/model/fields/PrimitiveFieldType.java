package almero.connector.databricks.unitycatalog.rest.client.model.fields;

import com.fasterxml.jackson.annotation.JsonValue;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * A primitive type, named in the JSON by a bare string such as "string" or "decimal(10,2)". It is
 * built by FieldTypeDeserializer and written back as that bare string.
 */
@ImmutablePojo
public interface PrimitiveFieldType extends FieldType {
    @Override
    @JsonValue
    String getType();

    @Override
    default String getNativeType() {
        return getType();
    }
}
