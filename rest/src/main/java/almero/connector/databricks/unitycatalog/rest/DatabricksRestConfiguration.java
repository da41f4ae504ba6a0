/*
 * Holds one source connection property, keyed lineage.enabled and labelled "Activate Lineage", for
 * switching lineage on.
 */
package almero.connector.databricks.unitycatalog.rest;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public class DatabricksRestConfiguration {

  /**
   * The fixed UUID identifies the property, and its value is kept as a string, not a boolean.
   */
  public static final StringSourceConnectionConfigurationProperty LINEAGE =
      ConnectorBuilders.stringConfig(
          UUID.fromString("e41e400f-4863-469a-95f0-3435ef6b2581"),
          ConfigPropertyKey.of("lineage.enabled"),
          "Activate Lineage"
      );

}
