/*
 * Wraps the catalog listing response: a single list of Catalog entries under the catalogs key.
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
 * Response of the catalog listing. The list is null when the response has none.
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableCatalogs.class)
@JsonDeserialize(as = ImmutableCatalogs.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface Catalogs {
    /**
     * Null, not empty, when the key is missing, so callers must check before iterating.
     * TableLineage instead defaults its list to empty.
     */
    @JsonProperty("catalogs")
    @Nullable
    List<Catalog> getCatalogs();
}
