package almero.connector.databricks.unitycatalog.rest.client.model.lineage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * Response of the column lineage: the upstream columns of one column. The list is null when the
 * response has none.
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableColumnLineage.class)
@JsonDeserialize(as = ImmutableColumnLineage.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface ColumnLineage {
    @JsonProperty("upstream_cols")
    @Nullable
    List<ColumnInfo> getUpstreamColumns();
}
