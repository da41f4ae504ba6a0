package almero.connector.databricks.commons.client.constraints;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * One entry of a table's constraint list. Each entry holds one kind of constraint, so the other
 * kinds are null; constraint kinds not declared here are ignored.
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableConstraint.class)
@JsonDeserialize(as = ImmutableConstraint.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface Constraint {
    @JsonProperty("primary_key_constraint")
    @Nullable
    PrimaryKeyConstraint getPrimaryKeyConstraint();

    @JsonProperty("foreign_key_constraint")
    @Nullable
    ForeignKeyConstraint getForeignKeyConstraint();
}
