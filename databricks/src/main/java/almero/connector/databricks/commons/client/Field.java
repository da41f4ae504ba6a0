/*
 * Jackson-bound immutable view of one table column in the catalog JSON. Unknown JSON fields are
 * ignored, and comment, type_json and type_precision may be null.
 */
package almero.connector.databricks.commons.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
@JsonSerialize(as = ImmutableField.class)
@JsonDeserialize(as = ImmutableField.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface Field {
    @JsonProperty("name")
    String getName();

    @JsonProperty("comment")
    @Nullable
    String getComment();

    @JsonProperty("type_name")
    String getTypeName();

    /**
     * Primitive int, read from the JSON position field.
     */
    @JsonProperty("position")
    int getPosition();

    @JsonProperty("nullable")
    boolean isNullable();

    @JsonProperty("type_json")
    @Nullable
    String getTypeJson();

    /**
     * Held as a String, not a number, and nullable.
     */
    @JsonProperty("type_precision")
    @Nullable
    String getTypePrecision();
}
