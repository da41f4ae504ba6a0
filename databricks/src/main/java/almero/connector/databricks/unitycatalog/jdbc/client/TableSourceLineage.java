/*
 * Immutable reference to one upstream table by catalog, schema and name; Lombok's field-wise
 * equals and hashCode let equal references collapse in sets or maps.
 */
package almero.connector.databricks.unitycatalog.jdbc.client;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public class TableSourceLineage {
  final String sourceTableCatalog;
  final String sourceTableSchema;
  final String sourceTableName;

  /**
   * Stores arguments as given, with no null checks.
   */
  public TableSourceLineage(String sourceTableCatalog, String sourceTableSchema, String sourceTableName) {
    this.sourceTableCatalog = sourceTableCatalog;
    this.sourceTableSchema = sourceTableSchema;
    this.sourceTableName = sourceTableName;
  }
}
