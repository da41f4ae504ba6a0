/*
 * Wraps the JSON dependencies list of a view. Each element is a ViewDependency pointing at a
 * depended-on table. The list itself may be null.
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

@ImmutablePojo
@JsonSerialize(as = ImmutableViewDependencies.class)
@JsonDeserialize(as = ImmutableViewDependencies.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@Value.Style(privateNoargConstructor = true)
public interface ViewDependencies {
    @JsonProperty("dependencies")
    @Nullable
    List<ViewDependency> getDependencies();
}
