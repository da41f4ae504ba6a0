package almero.connector.databricks.unitycatalog.rest.client.model.fields;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * One field of a Spark type JSON, as held in a column's type_json or in a struct's field list:
 * {"name":"id","type":"long","nullable":false,"metadata":{"comment":"the id"}}.
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableJsonField.class)
@JsonDeserialize(as = ImmutableJsonField.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface JsonField {
    @JsonProperty("name")
    String getName();

    @JsonProperty("type")
    FieldType getType();

    @JsonProperty("nullable")
    boolean isNullable();

    /**
     * The field's free-form metadata object; only its comment is read.
     */
    @JsonProperty("metadata")
    @Nullable
    JsonNode getMetadata();

    /**
     * Taken from metadata.comment unless set explicitly; null when there is none.
     */
    @JsonProperty("comment")
    @Value.Default
    @Nullable
    default String getComment() {
        return getMetadata() == null ? null : getMetadata().path("comment").textValue();
    }
}
