package almero.connector.databricks.unitycatalog.rest.client.model.lineage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;
import almero.connector.databricks.commons.client.Table;

/**
 * One upstream entry of a table's lineage. The table is null for entries that name no table,
 * and the job list is null when no job is linked to this entry.
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableLineageStream.class)
@JsonDeserialize(as = ImmutableLineageStream.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface LineageStream {
    @JsonProperty("tableInfo")
    @Nullable
    Table getTableInfo();

    @JsonProperty("jobInfos")
    @Nullable
    List<JobInfo> getJobInfos();
}
