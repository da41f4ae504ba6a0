/*
 * Maps one entry of the schema listing to its name and the name of the catalog holding it. Unknown
 * keys are ignored.
 */
package almero.connector.databricks.unitycatalog.rest.client.model.tables;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * One schema of the schema listing, with the catalog holding it.
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableSchema.class)
@JsonDeserialize(as = ImmutableSchema.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface Schema {
    @JsonProperty("name")
    String getName();

    /**
     * Together with getName, this gives the first two parts of a catalog/schema/table path.
     */
    @JsonProperty("catalog_name")
    String getCatalogName();
}
