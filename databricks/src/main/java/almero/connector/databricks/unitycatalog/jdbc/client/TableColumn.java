package almero.connector.databricks.unitycatalog.jdbc.client;

import lombok.Builder;
import lombok.Data;

/**
 * One column as read from the information schema: the type is the warehouse's type name as
 * written there, and the comment may be null.
 */
@Data
@Builder
public class TableColumn {
  private String name;
  private String type;
  private String comment;
  private boolean nullable;
}
