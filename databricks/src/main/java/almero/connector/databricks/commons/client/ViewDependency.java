/*
 * One entry in a view's dependency list. It holds the JSON table object as a TableDependency,
 * which may be null.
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
@JsonSerialize(as = ImmutableViewDependency.class)
@JsonDeserialize(as = ImmutableViewDependency.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@Value.Style(privateNoargConstructor = true)
public interface ViewDependency {
    @JsonProperty("table")
    @Nullable
    TableDependency getTable();
}
