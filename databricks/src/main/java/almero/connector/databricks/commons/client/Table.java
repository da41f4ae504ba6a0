/*
 * Immutable, Jackson-bound model of one catalog table record, including columns, constraints, view
 * definition and view dependencies. Unknown JSON fields are ignored, and almost every getter is
 * nullable. toItemRef and isValidTable link a record to the ItemRef keys the rest of the connector
 * uses.
 */
package almero.connector.databricks.commons.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import org.immutables.value.Value;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;
import almero.connector.databricks.commons.client.constraints.Constraint;

/**
 * Unity catalog
 * Tables data access.
 */
@ImmutablePojo
@JsonSerialize(as = ImmutableTable.class)
@JsonDeserialize(as = ImmutableTable.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@Value.Style(privateNoargConstructor = true)
public interface Table {
    @JsonProperty("name")
    @Nullable
    String getName();

    @JsonProperty("comment")
    @Nullable
    String getComment();

    @JsonProperty("catalog_name")
    @Nullable
    String getCatalogName();

    @JsonProperty("schema_name")
    @Nullable
    String getSchemaName();

    @JsonProperty("metastore_id")
    @Nullable
    String getMetastoreId();

    @JsonProperty("table_type")
    @Nullable
    String getTableType();

    @JsonProperty("data_source_format")
    @Nullable
    String getDatasourceFormat();

    /**
     * Defaults to an empty list when the JSON has no columns field, so callers can iterate without
     * a null check.
     */
    @JsonProperty("columns")
    @Value.Default
    default List<Field> getColumns() { return List.of(); }

    @JsonProperty("storage_location")
    @Nullable
    String getStorageLocation();

    @JsonProperty("created_at")
    @Nullable
    String getCreatedAt();

    @JsonProperty("created_by")
    @Nullable
    String getCreatedBy();

    @JsonProperty("updated_at")
    @Nullable
    String getUpdatedAt();

    @JsonProperty("updated_by")
    @Nullable
    String getUpdatedBy();

    @JsonProperty("table_id")
    @Nullable
    String getTableId();

    @Nullable
    String getPartitionedBy();

    @JsonProperty("table_constraints")
    @Nullable
    List<Constraint> getTableConstraints();

    /**
     * Read as given from the JSON full_name field, independent of the three separate name fields.
     */
    @JsonProperty("full_name")
    @Nullable
    String getFullName();

    @JsonProperty("view_definition")
    @Nullable
    String getViewDefinition();

    /**
     * Entry point of the nested chain ViewDependencies to ViewDependency to TableDependency to the
     * dependent table's full name. Each level may be null.
     */
    @JsonProperty("view_dependencies")
    @Nullable
    ViewDependencies getViewDependencies();

    /**
     * Throws NullPointerException when any of the three names is null, because the ItemRef
     * constructor requires all of them. isValidTable checks the same three names.
     */
    default ItemRef toItemRef() {
        return ItemRef.builder().catalog(getCatalogName()).schema(getSchemaName()).name(getName()).build();
    }

    /**
     * True only when name, schema name and catalog name are all non-null.
     */
    default boolean isValidTable() {
        return getName() != null && getSchemaName() != null &&getCatalogName() != null;
    }
}
