/*
 * Mutable table description created through a Lombok builder; the key lists also have with-methods
 * that return a modified copy.
 */
package almero.connector.databricks.unitycatalog.jdbc.client;

import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.Setter;
import lombok.With;

@Data
@Builder
@Setter
public class Table {
    private String name;
    private String catalog;
    private String schema;
    private List<TableColumn> columns;
    private TableMetadata metadata;
    @With
    private List<String> primaryKeys;
    @With
    private List<TableForeignKey> foreignKeys;

}
