package almero.connector.databricks.unitycatalog.jdbc.client;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import almero.connector.commons.zeepath.ZeePaths;

/**
 * One column of a foreign key: a key over several columns gives several instances sharing the
 * constraint name.
 */
@Getter
@ToString
@EqualsAndHashCode
public class TableForeignKey {
  final String name;
  final String sourceColumn;
  final String targetCatalog;
  final String targetSchema;
  final String targetTable;
  final String targetColumn;

  public TableForeignKey(String name, String sourceColumn, String targetCatalog, String targetSchema,
                         String targetTable, String targetColumn) {
    this.name = name;
    this.sourceColumn = sourceColumn;
    this.targetCatalog = targetCatalog;
    this.targetSchema = targetSchema;
    this.targetTable = targetTable;
    this.targetColumn = targetColumn;
  }

  /**
   * Native path of the referenced table. Throws NullPointerException when a target part is null.
   */
  public String nativePath() {
    return ZeePaths.nativePath(List.of(targetCatalog, targetSchema, targetTable));
  }
}
