/*
 * Mutable holder for a table's descriptive attributes, all kept as strings; Lombok generates
 * getters, setters, a builder, toString and field-wise equality.
 */
package almero.connector.databricks.unitycatalog.jdbc.client;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@ToString
@EqualsAndHashCode
public class TableMetadata {
  private String type;
  private String comment;
  private String owner;
  private String dataSourceFormat;
  private String storagePath;
  /**
   * Timestamps stay unparsed strings here.
   */
  private String createdTime;
  private String createdBy;
  private String updatedTime;
  private String updatedBy;
  private String viewText;
}
