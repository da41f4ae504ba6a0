package almero.connector.databricks.unitycatalog.rest.client.model.lineage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import org.immutables.value.Value;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * Response of the table lineage: the upstream entries of one table. Missing upstreams give an
 * empty list, never null.
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableTableLineage.class)
@JsonDeserialize(as = ImmutableTableLineage.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface TableLineage {
    @JsonProperty("upstreams")
    @Value.Default
    default List<LineageStream> getUpstreamTables() { return List.of(); }
}
