package almero.connector.databricks.commons.client.constraints;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * A foreign key: the columns of this table (child) and the columns they reference in the parent
 * table, in the same order. The parent table is named by its full name, "catalog.schema.table".
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableForeignKeyConstraint.class)
@JsonDeserialize(as = ImmutableForeignKeyConstraint.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface ForeignKeyConstraint {
    @JsonProperty("name")
    String getName();

    @JsonProperty("child_columns")
    List<String> getChildColumns();

    @JsonProperty("parent_table")
    String getParentTable();

    @JsonProperty("parent_columns")
    List<String> getParentColumns();
}
