package almero.connector.databricks.commons.client.constraints;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * A primary key: its columns, in key order. Missing columns give an empty list.
 */
@ImmutablePojo
@JsonSerialize(as = ImmutablePrimaryKeyConstraint.class)
@JsonDeserialize(as = ImmutablePrimaryKeyConstraint.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface PrimaryKeyConstraint {
    @JsonProperty("child_columns")
    List<String> getChildColumns();
}
