/*
 * Models a lineage job record for Jackson, mapping snake_case JSON keys onto getters.
 */
package almero.connector.databricks.unitycatalog.rest.client.model.lineage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import almero.connector.commons.immutables.ImmutablePojo;
import almero.connector.databricks.commons.client.Table;

/**
 * Jackson deserializes into the generated ImmutableJob and ignores JSON fields not declared here.
 */
@ImmutablePojo
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(as = ImmutableJob.class)
public interface Job {
    @JsonProperty("job_id")
    String getJobId();

    JobSettings getSettings();

    /**
     * Reads the JSON key creator_user_name, not creator_name.
     */
    @JsonProperty("creator_user_name")
    String getCreatorName();

    /**
     * Kept as the raw JSON string, with no date parsing here.
     */
    @JsonProperty("created_time")
    String getCreatedTime();

    /**
     * Without an annotation, Jackson binds the JSON key inputs from the getter name, and each
     * element becomes a Table.
     */
    List<Table> getInputs();

    List<Table> getOutputs();
}
