/*
 * Reads Unity Catalog metadata and sample data over one JDBC connection that the caller supplies
 * and that close() releases. The metadata methods bind the catalog, schema and table name of an
 * ItemRef into fixed queries against the system information_schema and table_lineage views. Each
 * result row becomes an ItemRef, TableMetadata, TableColumn, TableForeignKey or
 * TableSourceLineage. The sampling methods instead format a select list and a table reference from
 * DatabricksJdbcUtils into the query text, and they convert each cell by its column's Databricks
 * type. Failures are logged with the tracing context and turned into null, zero or an empty list
 * rather than thrown.
 */
package almero.connector.databricks.unitycatalog.jdbc.client;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.databricks.commons.client.DatabricksType;
import almero.connector.databricks.commons.client.ItemRef;
import almero.connector.databricks.unitycatalog.jdbc.util.DatabricksJdbcUtils;
import almero.connector.sample.SampleCellValue;
import almero.connector.sample.SampleFieldType;

/**
 * Holds one shared Connection and never opens another. Every method closes its statement and
 * result set through try-with-resources, so one instance can serve many lookups until close().
 */
public class DatabricksJdbcClient implements AutoCloseable {

  /**
   * The left join leaves view_definition null for anything that is not a view. The three
   * placeholders take catalog, schema and table name, in that order.
   */
  private static final String GET_TABLE_INFORMATION_QUERY =
      "SELECT "
          + "t.table_catalog, "
          + "t.table_schema, "
          + "t.table_name, "
          + "t.table_type, "
          + "t.table_owner, "
          + "t.comment, "
          + "t.created, "
          + "t.created_by, "
          + "t.last_altered, "
          + "t.last_altered_by, "
          + "t.data_source_format, "
          + "t.storage_path, "
          + "v.view_definition "
          + "FROM `system`.`information_schema`.`tables` t "
          + "LEFT JOIN `system`.`information_schema`.`views` v "
          + "ON t.table_catalog = v.table_catalog "
          + "AND t.table_schema = v.table_schema "
          + "AND t.table_name = v.table_name "
          + "WHERE t.table_catalog = ? "
          + "AND t.table_schema = ? "
          + "AND t.table_name = ?;";

  /**
   * Returns one row per column of a single table, with nullability given as text. getTableColumns
   * turns that text into a boolean.
   */
  private static final String GET_COLUMNS_INFORMATION_QUERY =
      "SELECT column_name, ordinal_position, is_nullable, data_type, comment "
          + "FROM `system`.`information_schema`.`columns` "
          + "WHERE table_catalog = ? AND table_schema = ? AND table_name = ?;";

  /**
   * Skips the information_schema schema of every catalog, and the system and __databricks_internal
   * catalogs entirely. Sorting by the three name parts returns the inventory in a stable order.
   */
  private static final String LIST_TABLES_QUERY =
      "SELECT table_catalog, table_schema, table_name "
          + "FROM `system`.`information_schema`.`tables` "
          + "WHERE table_schema != 'information_schema' "
          + "AND table_catalog NOT IN ('system','__databricks_internal') "
          + "ORDER BY table_catalog, table_schema, table_name;";

  /**
   * Returns one row per source column of a foreign key, with the referenced table and column taken
   * from constraint_column_usage. The filter on constraint_type also drops the all-null rows the
   * left joins give a table without constraints, so such a table yields no rows.
   */
  private static final String GET_TABLE_FOREIGN_KEYS_QUERY =
      "SELECT tc.constraint_name,"
          + "kcu.column_name as `source_column_name`,"
          + "ccu.table_catalog,"
          + "ccu.table_schema,"
          + "ccu.table_name,"
          + "ccu.column_name as `target_column_name`"
          + "FROM `system`.`information_schema`.`tables` t "
          + "LEFT JOIN `system`.`information_schema`.`table_constraints` tc "
          + "ON t.table_catalog = tc.table_catalog "
          + "AND t.table_schema = tc.table_schema "
          + "AND t.table_name = tc.table_name "
          + "LEFT JOIN `system`.`information_schema`.`key_column_usage` kcu "
          + "ON tc.constraint_catalog = kcu.constraint_catalog "
          + "AND tc.constraint_schema = kcu.constraint_schema "
          + "AND tc.constraint_name = kcu.constraint_name "
          + "JOIN `system`.`information_schema`.`constraint_column_usage` ccu "
          + "ON tc.constraint_catalog = ccu.constraint_catalog "
          + "AND tc.constraint_schema = ccu.constraint_schema "
          + "AND tc.constraint_name = ccu.constraint_name "
          + "WHERE t.table_catalog = ? "
          + "AND t.table_schema = ? "
          + "AND t.table_name = ? "
          + "AND tc.constraint_type = 'FOREIGN KEY';";

  /**
   * Returns one row per primary-key column of the named table.
   */
  private static final String GET_TABLE_PRIMARY_KEYS_QUERY =
      "SELECT kcu.column_name "
          + "FROM `system`.`information_schema`.`tables` t "
          + "LEFT JOIN `system`.`information_schema`.`table_constraints` tc "
          + "ON t.table_catalog = tc.table_catalog "
          + "AND t.table_schema = tc.table_schema "
          + "AND t.table_name = tc.table_name "
          + "LEFT JOIN `system`.`information_schema`.`key_column_usage` kcu "
          + "ON tc.constraint_catalog = kcu.constraint_catalog "
          + "AND tc.constraint_schema = kcu.constraint_schema "
          + "AND tc.constraint_name = kcu.constraint_name "
          + "WHERE t.table_catalog = ? "
          + "AND t.table_schema = ? "
          + "AND t.table_name = ? "
          + "AND tc.constraint_type = 'PRIMARY KEY';";

  /**
   * DISTINCT collapses repeated lineage records between the same pair of tables into one upstream
   * entry. Rows whose target type is VIEW are excluded.
   */
  private static final String GET_TABLE_LINEAGE =
      "SELECT DISTINCT t.source_table_catalog, t.source_table_schema, t.source_table_name "
          + "FROM system.access.table_lineage t "
          + "WHERE t.target_table_catalog = ? "
          + "AND t.target_table_schema = ? "
          + "AND t.target_table_name = ? "
          + "AND t.target_type NOT IN ('VIEW')";
  /**
   * The two %s slots take the select list and the table reference as text. The row count stays a
   * bound parameter, which selectData sets.
   */
  public static final String RETRIEVE_SAMPLE_QUERY =
      "SELECT %s FROM %s TABLESAMPLE (? ROWS)";
  /**
   * Filled with the same table reference that sampling uses. getRowCount reads the single count
   * column by position.
   */
  public static final String COUNT_RECORDS_QUERY = "SELECT COUNT(*) FROM %s";
  /**
   * The percentage is formatted into the text rather than bound. The fixed REPEATABLE seed makes
   * repeated runs over unchanged data return the same sample.
   */
  public static final String RETRIEVE_RANDOM_RECORDS_QUERY =
      "SELECT %s FROM %s TABLESAMPLE (%s PERCENT) REPEATABLE(420666)";

  private static final SimpleLogger log = SimpleLogger.of(DatabricksJdbcClient.class);

  /**
   * Owned by this client from construction on, and closed by close(). It may be null; the metadata
   * lookups check for that before preparing a statement.
   */
  private final Connection databricksConnection;

  // ================================================================================
  // Constructor(s) / destructor
  // ================================================================================

  public DatabricksJdbcClient(final Connection databricksConnection) {
    this.databricksConnection = databricksConnection;
  }

  /**
   * A null connection is skipped, and a close failure is logged rather than thrown. So using the
   * client in try-with-resources does not raise an error from close.
   */
  @Override
  public void close() {
    try {
      if (databricksConnection != null) {
        databricksConnection.close();
      }
    } catch (final SQLException e) {
      log.entry("databricks_unity_catalog_jdbc_close_connecition_failed").error(e);
    }
  }

  // ================================================================================
  // Methods
  // ================================================================================

  public List<ItemRef> executeListTables(final TracingContext ctx) {
    // A failure to prepare the statement returns an empty list. A failure while executing or
    // reading is caught by the inner handler and logged, and the rows collected before it are
    // returned, which may be none.
    log.entry("databricks_unity_catalog_jdbc_executing_list_tables_query")
        .context(ctx)
        .with("query", LIST_TABLES_QUERY)
        .debug();

    final List<ItemRef> inventoryList = new ArrayList<>();

    try (final PreparedStatement statement = databricksConnection.prepareStatement(LIST_TABLES_QUERY)) {
      try (final ResultSet resultSet = statement.executeQuery()) {
        while (resultSet.next()) {
          final String tableCatalog = resultSet.getString("table_catalog");
          final String tableSchema = resultSet.getString("table_schema");
          final String tableName = resultSet.getString("table_name");

          inventoryList.add(
              ItemRef.builder().catalog(tableCatalog).schema(tableSchema).name(tableName).build());
        }
      } catch (final SQLException exception) {
        log.entry("databricks_unity_catalog_jdbc_list_tables_query_execution_failed")
            .context(ctx)
            .with("query", LIST_TABLES_QUERY)
            .error(exception);
      }
    } catch (final SQLException exception) {
      log.entry("databricks_unity_catalog_jdbc_list_tables_query_execution_failed")
          .context(ctx)
          .with("query", LIST_TABLES_QUERY)
          .error(exception);

      return List.of();
    }

    return inventoryList;
  }

  /**
   * Returns the metadata from the first matching row. It returns null when the connection is null,
   * no row matches, or any SQL step fails. Created and altered times are read as strings, so their
   * format is whatever the driver renders.
   */
  public TableMetadata getTableInformation(final TracingContext ctx, final ItemRef ref) {
    log.entry("databricks_unity_catalog_jdbc_retrieve_table_metadata_query")
        .context(ctx)
        .with("catalog", ref.getCatalog())
        .with("schema", ref.getSchema())
        .with("table", ref.getName())
        .with("query", GET_TABLE_INFORMATION_QUERY)
        .debug();

    if (databricksConnection == null) {
      return null;
    }
    // The bind order matches the WHERE clause: catalog, then schema, then table.
    try (final PreparedStatement statement =
            databricksConnection.prepareStatement(GET_TABLE_INFORMATION_QUERY)) {

      statement.setString(1, ref.getCatalog());
      statement.setString(2, ref.getSchema());
      statement.setString(3, ref.getName());

      try (final ResultSet resultSet = statement.executeQuery()) {
        // The body returns on the first row, so this loop behaves like an if and any further rows
        // are ignored.
        while (resultSet.next()) {
          return TableMetadata.builder()
              .type(resultSet.getString("table_type"))
              .comment(resultSet.getString("comment"))
              .owner(resultSet.getString("table_owner"))
              .dataSourceFormat(resultSet.getString("data_source_format"))
              .storagePath(resultSet.getString("storage_path"))
              .createdTime(resultSet.getString("created"))
              .createdBy(resultSet.getString("created_by"))
              .updatedTime(resultSet.getString("last_altered"))
              .updatedBy(resultSet.getString("last_altered_by"))
              .viewText(resultSet.getString("view_definition"))
              .build();
        }
      } catch (final SQLException exception) {
        log.entry("databricks_unity_catalog_jdbc_retrieve_table_metadata_failed")
            .context(ctx)
            .with("query", GET_TABLE_INFORMATION_QUERY)
            .error(exception);
      }
    } catch (final SQLException exception) {
      log.entry("databricks_unity_catalog_jdbc_retrieve_table_metadata_failed")
          .context(ctx)
          .with("query", GET_TABLE_INFORMATION_QUERY)
          .error(exception);
    }
    // Reached when no row matched, or after one of the two handlers logged a failure.
    return null;
  }

  /**
   * Builds one TableColumn per column row, in the order the rows arrive. On a null connection or
   * any SQL failure it returns an empty list, which a caller cannot tell apart from a table with
   * no columns.
   */
  public List<TableColumn> getTableColumns(final TracingContext ctx, final ItemRef ref) {
    log.entry("databricks_unity_catalog_jdbc_retrieve_table_schema")
        .context(ctx)
        .with("catalog", ref.getCatalog())
        .with("schema", ref.getSchema())
        .with("table", ref.getName())
        .with("query", GET_COLUMNS_INFORMATION_QUERY)
        .debug();

    if (databricksConnection == null) {
      return List.of();
    }
    try (final PreparedStatement statement = databricksConnection.prepareStatement(GET_COLUMNS_INFORMATION_QUERY)) {

      statement.setString(1, ref.getCatalog());
      statement.setString(2, ref.getSchema());
      statement.setString(3, ref.getName());

      try (final ResultSet resultSet = statement.executeQuery()) {
        final List<TableColumn> columns = new ArrayList<>();

        while (resultSet.next()) {
          final String columnName = resultSet.getString("column_name");
          final String columnType = resultSet.getString("data_type");
          final String columnComment = resultSet.getString("comment");

          // Only the text YES, in any letter case, marks a column nullable. NO, null or any other
          // value gives false.
          final TableColumn tableColumn =
              TableColumn.builder()
                  .name(columnName)
                  .type(columnType)
                  .comment(columnComment)
                  .nullable("YES".equalsIgnoreCase(resultSet.getString("is_nullable")))
                  .build();

          columns.add(tableColumn);
        }
        return columns;

      } catch (final SQLException exception) {
        log.entry("databricks_unity_catalog_jdbc_retrieve_table_schema_failed")
            .context(ctx)
            .with("query", GET_COLUMNS_INFORMATION_QUERY)
            .error(exception);
      }
    } catch (final SQLException exception) {
      log.entry("databricks_unity_catalog_jdbc_retrieve_table_schema_failed")
          .context(ctx)
          .with("query", GET_COLUMNS_INFORMATION_QUERY)
          .error(exception);
    }
    return List.of();
  }

  /**
   * Collects the primary-key column names of one table. A table with no primary key, a null
   * connection and a SQL failure all produce an empty list.
   */
  public List<String> getTablePrimaryKeys(final TracingContext ctx, final ItemRef ref) {
    log.entry("databricks_unity_catalog_jdbc_executing_fetch_metadata_query")
        .context(ctx)
        .with("catalog", ref.getCatalog())
        .with("schema", ref.getSchema())
        .with("table", ref.getName())
        .debug();

    if (databricksConnection == null) {
      return List.of();
    }
    try (final PreparedStatement statement =
            databricksConnection.prepareStatement(GET_TABLE_PRIMARY_KEYS_QUERY)) {

      statement.setString(1, ref.getCatalog());
      statement.setString(2, ref.getSchema());
      statement.setString(3, ref.getName());

      try (final ResultSet resultSet = statement.executeQuery()) {
        final List<String> primaryKeys = new ArrayList<>();

        while (resultSet.next()) {
          final String columnName = resultSet.getString("column_name");
          // Skips rows where the key_column_usage join found no match, since those carry a null
          // column name.
          if (columnName != null) {
            primaryKeys.add(columnName);
          }
        }

        return primaryKeys;
      } catch (final SQLException exception) {
        log.entry("databricks_unity_catalog_jdbc_fetch_metadata_query_execution_failed")
            .context(ctx)
            .with("query", GET_TABLE_PRIMARY_KEYS_QUERY)
            .error(exception);
      }
    } catch (final SQLException exception) {
      log.entry("databricks_unity_catalog_jdbc_fetch_metadata_query_execution_failed")
          .context(ctx)
          .with("query", GET_TABLE_PRIMARY_KEYS_QUERY)
          .error(exception);
    }
    return List.of();
  }

  /**
   * Maps each foreign-key row to a TableForeignKey without grouping the rows. It returns an empty
   * list when the connection is null, the table has no foreign keys, or a SQL step fails.
   */
  public List<TableForeignKey> getTableForeignKeys(final TracingContext ctx, final ItemRef ref) {
    log.entry("databricks_unity_catalog_jdbc_executing_fetch_metadata_query")
        .context(ctx)
        .with("catalog", ref.getCatalog())
        .with("schema", ref.getSchema())
        .with("table", ref.getName())
        .debug();

    if (databricksConnection == null) {
      return List.of();
    }
    try (final PreparedStatement statement =
            databricksConnection.prepareStatement(GET_TABLE_FOREIGN_KEYS_QUERY)) {

      statement.setString(1, ref.getCatalog());
      statement.setString(2, ref.getSchema());
      statement.setString(3, ref.getName());

      try (final ResultSet resultSet = statement.executeQuery()) {
        // Each row is one source column of a foreign key, and a multi-column key yields several
        // entries with the same constraint name.
        final List<TableForeignKey> foreignKeys = new ArrayList<>();

        while (resultSet.next()) {
          // The constructor arguments are positional: the constraint, the source column, then the
          // referenced catalog, schema, table and column.
          foreignKeys.add(
              new TableForeignKey(
                  resultSet.getString("constraint_name"),
                  resultSet.getString("source_column_name"),
                  resultSet.getString("table_catalog"),
                  resultSet.getString("table_schema"),
                  resultSet.getString("table_name"),
                  resultSet.getString("target_column_name")));
        }

        return foreignKeys;
      } catch (final SQLException exception) {
        log.entry("databricks_unity_catalog_jdbc_fetch_metadata_query_execution_failed")
            .context(ctx)
            .with("query", GET_TABLE_FOREIGN_KEYS_QUERY)
            .error(exception);
      }
    } catch (final SQLException exception) {
      log.entry("databricks_unity_catalog_jdbc_fetch_metadata_query_execution_failed")
          .context(ctx)
          .with("query", GET_TABLE_FOREIGN_KEYS_QUERY)
          .error(exception);
    }
    return List.of();
  }

  /**
   * Fetches up to sampleSize rows with TABLESAMPLE ROWS and returns each row as a list of typed
   * cells in the order of columns. Any SQL or runtime failure is logged and gives an empty list,
   * so a partly read sample is discarded. That includes a failure while converting a cell.
   */
  public List<List<SampleCellValue>> selectData(final TracingContext ctx,
                                              final ItemRef ref,
                                              final List<TableColumn> columns,
                                              final int sampleSize) {
    log.entry("databricks_unity_catalog_jdbc_select_data")
            .context(ctx)
            .with("catalog", ref.getCatalog())
            .with("schema", ref.getSchema())
            .with("table", ref.getName())
            .with("columns", columns)
            .with("sampleSize", sampleSize)
            .debug();

    // Both parts are inserted as text, so the statement can only be prepared after formatting. The
    // row count is the one placeholder left.
    final String select = DatabricksJdbcUtils.convertColumnsToSelect(columns);
    final String from = DatabricksJdbcUtils.convertRefToFrom(ref);
    final String query = String.format(RETRIEVE_SAMPLE_QUERY, select, from);

    log.entry("databricks_unity_catalog_jdbc_select_data_query")
            .context(ctx)
            .with("query", query)
            .debug();

    try (final PreparedStatement ps = databricksConnection.prepareStatement(query)) {
      // Binds the single placeholder, the row count inside TABLESAMPLE, to sampleSize.
      ps.setInt(1, sampleSize);
      try (final ResultSet rs = ps.executeQuery()) {
        final List<List<SampleCellValue>> data = new ArrayList<>();
        while (rs.next()) {
          final List<SampleCellValue> row = new ArrayList<>();
          // JDBC columns start at 1 while the list starts at 0, so cell i is read with the type of
          // columns.get(i - 1). For example, with columns [a, b], i = 1 reads a with a's type and
          // i = 2 reads b with b's type. The select list must follow the order of columns for
          // these types to line up.
          for (int i = 1; i <= columns.size(); i++) {
            final String databricksType = columns.get(i - 1).getType();
            final SampleFieldType expectedType = DatabricksType.sampleFieldType(databricksType);
            row.add(DatabricksJdbcUtils.readSampleValue(rs, i, expectedType));
          }
          data.add(row);
        }
        return data;
      }
    } catch (final SQLException | RuntimeException e) {
      log.entry("databricks_unity_catalog_jdbc_select_data_failed")
              .context(ctx)
              .with("query", query)
              .error(e);
      return List.of();
    }
  }

  /**
   * Counts every row of the table with a plain COUNT(*). Zero is returned for an empty table, and
   * also when the query fails or returns no row, so zero alone does not prove the table is empty.
   */
  public long getRowCount(final TracingContext ctx, final ItemRef ref) {
    log.entry("databricks_unity_catalog_jdbc_get_row_count")
            .context(ctx)
            .with("catalog", ref.getCatalog())
            .with("schema", ref.getSchema())
            .with("table", ref.getName())
            .debug();

    final String from = DatabricksJdbcUtils.convertRefToFrom(ref);
    final String query = String.format(COUNT_RECORDS_QUERY, from);

    log.entry("databricks_unity_catalog_jdbc_get_row_count_query").context(ctx).with("query", query).debug();

    // The statement and result set share one try, so a failure anywhere from prepare to read lands
    // in the single catch.
    try (final PreparedStatement ps = databricksConnection.prepareStatement(query);
         final ResultSet rs = ps.executeQuery()) {
      if (rs.next()) {
        return rs.getLong(1);
      }
    } catch (final SQLException e) {
      log.entry("databricks_unity_catalog_jdbc_get_row_count_failed")
              .context(ctx)
              .with("query", query)
              .error(e);
    }

    return 0L;
  }

  /**
   * Returns about the given percentage of rows. Each row is a map from column name to a value
   * converted by that column's Databricks type.
   */
  public List<Map<String, Object>> getRandomRows(final TracingContext ctx,
                                                 final ItemRef ref,
                                                 final List<TableColumn> columns,
                                                 final int rowsSamplePercentage) {
    log.entry("databricks_unity_catalog_jdbc_get_random_rows")
            .context(ctx)
            .with("catalog", ref.getCatalog())
            .with("schema", ref.getSchema())
            .with("table", ref.getName())
            .with("technical_names", columns)
            .with("rows_sample_percentage", rowsSamplePercentage)
            .debug();

    final String columnNames = DatabricksJdbcUtils.convertColumnsToSelect(columns);
    final String from = DatabricksJdbcUtils.convertRefToFrom(ref);
    // For example, 10 produces TABLESAMPLE (10 PERCENT) in the text. The parameter is an int, so a
    // fractional percentage cannot be requested.
    final String query = String.format(RETRIEVE_RANDOM_RECORDS_QUERY, columnNames, from, rowsSamplePercentage);

    log.entry("databricks_unity_catalog_jdbc_get_random_rows_query").context(ctx).with("query", query).debug();

    try (PreparedStatement ps = databricksConnection.prepareStatement(query);
         ResultSet rs = ps.executeQuery()) {
      final List<Map<String, Object>> data = new ArrayList<>();

      while (rs.next()) {
        // A HashMap keeps no column order, so consumers must look values up by name rather than
        // iterate in select order.
        final Map<String, Object> row = new HashMap<>();
        for (int i = 1; i <= columns.size(); i++) {
          final TableColumn tableColumn = columns.get(i - 1);
          final String databricksType = tableColumn.getType();
          final SampleFieldType expectedType = DatabricksType.sampleFieldType(databricksType);
          // The value is read by position i but stored under the column's name. readValueAsObject
          // receives both the sample field type and the DatabricksType derived from the same type
          // string.
          row.put(
                  tableColumn.getName(),
                  DatabricksJdbcUtils.readValueAsObject(rs, i, expectedType, DatabricksType.valueOf(databricksType)));
        }
        data.add(row);
      }

      return data;
    } catch (final Exception e) {
      log.entry("databricks_unity_catalog_jdbc_get_random_rows_failed")
              .context(ctx)
              .with("catalog", ref.getCatalog())
              .with("schema", ref.getSchema())
              .with("table", ref.getName())
              .error(e);
    }

    return List.of();
  }

  /**
   * Lists the distinct upstream tables recorded as sources for this table, as the target,
   * excluding rows whose target is a view. An empty list means either that no lineage exists or
   * that the lookup failed.
   */
  public List<TableSourceLineage> getTableLineage(final TracingContext ctx, final ItemRef itemRef) {
    log.entry("databricks_unity_catalog_jdbc_get_table_upstream_lineage")
            .context(ctx)
            .with("catalog", itemRef.getCatalog())
            .with("schema", itemRef.getSchema())
            .with("table", itemRef.getName())
            .debug();

    try (final PreparedStatement statement = databricksConnection.prepareStatement(GET_TABLE_LINEAGE)) {
      statement.setString(1, itemRef.getCatalog());
      statement.setString(2, itemRef.getSchema());
      statement.setString(3, itemRef.getName());

      // The list is created before the result set opens. A read failure escapes to the outer
      // catch, and any rows already collected are discarded.
      final List<TableSourceLineage> tableSourceLineages = new ArrayList<>();
      try (final ResultSet rs = statement.executeQuery()) {
        while (rs.next()) {
          tableSourceLineages.add(new TableSourceLineage(rs.getString("source_table_catalog"),
                  rs.getString("source_table_schema"),
                  rs.getString("source_table_name")));
        }
      }

      return tableSourceLineages;
    } catch (final SQLException e) {
      log.entry("databricks_unity_catalog_jdbc_get_table_upstream_lineage_failed")
              .context(ctx)
              .with("query", GET_TABLE_LINEAGE)
              .error(e);
    }

    // Reached only after the catch has logged a SQL failure.
    return List.of();
  }
}
