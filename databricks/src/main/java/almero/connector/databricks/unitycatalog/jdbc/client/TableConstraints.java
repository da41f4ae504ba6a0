/*
 * Lombok-built mutable holder for a table's primary key list and one foreign key string.
 */
package almero.connector.databricks.unitycatalog.jdbc.client;

import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.Setter;

@Data
@Builder
@Setter
public class TableConstraints {
    private List<String> primaryKey;
    private String foreignKey;

}
