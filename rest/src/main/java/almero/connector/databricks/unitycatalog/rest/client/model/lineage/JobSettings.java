/*
 * Maps a job's settings object to its name and its description, which may be absent. Unknown JSON
 * keys are ignored.
 */
package almero.connector.databricks.unitycatalog.rest.client.model.lineage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * The settings part of a job: its name and optional description.
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableJobSettings.class)
@JsonDeserialize(as = ImmutableJobSettings.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface JobSettings {
    @JsonProperty("name")
    String getName();

    /**
     * Only this part is nullable, so code reading it must check for null before use.
     */
    @JsonProperty("description")
    @Nullable
    String getDescription();
}
