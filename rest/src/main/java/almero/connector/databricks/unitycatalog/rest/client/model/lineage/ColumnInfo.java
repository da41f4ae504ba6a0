/*
 * Maps one upstream column of a column-lineage response: the column name and the catalog, schema
 * and table that hold it, each read from a snake_case JSON key. Unknown keys are ignored, and
 * every part is nullable.
 */
package almero.connector.databricks.unitycatalog.rest.client.model.lineage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * One upstream column of a column lineage, with the table holding it.
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableColumnInfo.class)
@JsonDeserialize(as = ImmutableColumnInfo.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface ColumnInfo {
    /**
     * Any part can be absent. Joining the four parts into a dotted name, as the connector test
     * does, then yields the text null for the missing part.
     */
    @JsonProperty("name")
    @Nullable
    String getName();

    @JsonProperty("catalog_name")
    @Nullable
    String getCatalogName();

    @JsonProperty("schema_name")
    @Nullable
    String getSchemaName();

    @JsonProperty("table_name")
    @Nullable
    String getTableName();
}
