package almero.connector.databricks.unitycatalog.rest.client.model.lineage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * A job named in a lineage entry. The id arrives as a number and is kept as text. Generated
 * equality compares by value, so it can be used as a map key.
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableJobInfo.class)
@JsonDeserialize(as = ImmutableJobInfo.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface JobInfo {
    @JsonProperty("job_id")
    String getJobId();
}
