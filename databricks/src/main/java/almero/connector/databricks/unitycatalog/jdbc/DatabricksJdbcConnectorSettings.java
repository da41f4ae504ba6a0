/*
 * Holds the filter, row limit and lineage flag handed to each new connector.
 */
package almero.connector.databricks.unitycatalog.jdbc;

import lombok.Data;

import almero.connector.filter.Filter;

@Data
public class DatabricksJdbcConnectorSettings {

    final Filter filter;

    final int fingerprintMaxRows;

    final boolean isLineageEnabled;

}
