/*
 * Wraps the table listing response: a list of the shared commons Table type under the tables key.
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
import almero.connector.databricks.commons.client.Table;

/**
 * Response of the table listing. The list is null when the response has none.
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableTables.class)
@JsonDeserialize(as = ImmutableTables.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface Tables {
    /**
     * Null when the key is missing. The same Table type also appears in lineage entries, so listed
     * tables and lineage tables have one shape.
     */
    @JsonProperty("tables")
    @Nullable
    List<Table> getTables();
}
