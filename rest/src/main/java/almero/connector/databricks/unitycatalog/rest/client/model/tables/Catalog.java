/*
 * Maps one entry of the catalog listing to its name and its catalog type, both read from
 * snake_case keys. Neither is marked nullable.
 */
package almero.connector.databricks.unitycatalog.rest.client.model.tables;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * One catalog of the catalog listing; the type tells system catalogs apart.
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableCatalog.class)
@JsonDeserialize(as = ImmutableCatalog.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface Catalog {
    @JsonProperty("name")
    String getName();

    /**
     * Kept as raw text from the response, so any comparison against a given type has to match the
     * exact spelling sent.
     */
    @JsonProperty("catalog_type")
    String getCatalogType();
}
