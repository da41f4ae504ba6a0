/*
 * Innermost link of a view's dependency chain, holding only the full name of a table the view
 * depends on, read from the JSON table_full_name field.
 */
package almero.connector.databricks.commons.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
@JsonSerialize(as = ImmutableTableDependency.class)
@JsonDeserialize(as = ImmutableTableDependency.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@Value.Style(privateNoargConstructor = true)
public interface TableDependency {
    /**
     * Nullable; when present it is the same kind of value as Table.getFullName.
     */
    @JsonProperty("table_full_name")
    @Nullable
    String getTableFullName();
}
