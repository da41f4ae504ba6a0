/*
 * Wraps the schema listing response: a single list of Schema entries under the schemas key.
 * Unknown keys are ignored.
 */
package almero.connector.databricks.unitycatalog.rest.client.model.tables;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * Response of the schema listing. The list is null when the response has none.
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableSchemas.class)
@JsonDeserialize(as = ImmutableSchemas.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface Schemas {
    /**
     * Null, not empty, when the key is missing, so callers must check before iterating over
     * schemas.
     */
    @JsonProperty("schemas")
    @Nullable
    List<Schema> getSchemas();
}
