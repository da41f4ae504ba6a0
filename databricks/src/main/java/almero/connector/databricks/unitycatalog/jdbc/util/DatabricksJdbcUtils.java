/*
 * Builds Databricks SQL identifier fragments and reads JDBC result set columns into typed values.
 * Column lists and three-part table names are joined from parts that each pass through enquote, so
 * every identifier ends up backtick-quoted. Reading takes one of two paths, chosen by
 * SampleFieldType. readSampleValue wraps values in SampleCellValue and turns SQL NULL into an
 * empty cell in the boolean, date, time and timestamp cases. readValueAsObject returns plain JDBC
 * objects or null. Both take the 1-based JDBC column index and read from the row the result set is
 * on.
 */
package almero.connector.databricks.unitycatalog.jdbc.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import almero.connector.databricks.commons.client.DatabricksType;
import almero.connector.databricks.commons.client.ItemRef;
import almero.connector.databricks.unitycatalog.jdbc.client.TableColumn;
import almero.connector.sample.SampleCellValue;
import almero.connector.sample.SampleFieldType;

public class DatabricksJdbcUtils {

  /**
   * Example: columns named a and b`c give "`a`, `b``c`"; an empty list gives an empty string.
   */
  public static String convertColumnsToSelect(List<TableColumn> columns) {
    return columns.stream()
        .map(TableColumn::getName)
        .map(DatabricksJdbcUtils::enquote)
        .collect(Collectors.joining(", "));
  }

  @NotNull
  public static String convertRefToFrom(ItemRef ref) {
    // Example: catalog main, schema sales and name orders give `main`.`sales`.`orders`, ready to
    // follow FROM.
    return String.format("%s.%s.%s", enquote(ref.getCatalog()), enquote(ref.getSchema()), enquote(ref.getName()));
  }

  // Doubles embedded backticks and wraps the identifier in backticks.
  public static String enquote(String identifier) {
    // Escaping must come before wrapping, or the outer backticks would be doubled too: a`b becomes
    // a``b, then `a``b`.
    var escapeBackQuote = identifier.replace("`", "``");
    return StringUtils.wrap(escapeBackQuote, '`');
  }

  public static SampleCellValue readSampleValue(ResultSet rs, int i, SampleFieldType fieldType) throws SQLException {
    // Any field type without a case falls to the default and yields an empty cell without touching
    // the column.
    switch (fieldType) {
      case STRING:
        return readString(rs, i);
      case NUMBER:
        return readBigDecimal(rs, i);
      case BOOLEAN:
        return readBoolean(rs, i);
      case DATE:
        return readDate(rs, i);
      case TIME:
        return readTime(rs, i);
      case TIMESTAMP:
        return readTimestamp(rs, i);
      default:
        return SampleCellValue.empty();
    }
  }

  /**
   * databricksType is consulted only in the NUMBER branch. Unknown field types get a
   * SampleCellValue.empty() object rather than a raw value or null.
   */
  public static Object readValueAsObject(ResultSet rs, int i, SampleFieldType fieldType, DatabricksType databricksType) throws SQLException {
    switch (fieldType) {
      case STRING:
        return rs.getString(i);
      case NUMBER:
        // Fractional types go through BigDecimal to keep their digits; the four int-sized types
        // use getInt, and every other numeric type uses getLong. getInt and getLong give 0 for SQL
        // NULL, so wasNull tells NULL, returned as null, from a real zero.
        switch (databricksType) {
          case DECIMAL:
          case FLOAT:
          case DOUBLE:
            return rs.getBigDecimal(i);
          case INTEGER:
          case INT:
          case SHORT:
          case SMALLINT:
            var intValue = rs.getInt(i);
            return rs.wasNull() ? null : intValue;
          default:
            var longValue = rs.getLong(i);
            return rs.wasNull() ? null : longValue;
        }
      case BOOLEAN:
        // getBoolean gives false for SQL NULL, so wasNull tells NULL from a real false.
        var boolValue = rs.getBoolean(i);
        return rs.wasNull() ? null : boolValue;
      case DATE:
        return rs.getDate(i);
      case TIME:
        return rs.getTime(i);
      case TIMESTAMP:
        return rs.getTimestamp(i);
      default:
        return SampleCellValue.empty();
    }
  }

  private static SampleCellValue readString(ResultSet rs, int i) throws SQLException {
    return SampleCellValue.of(rs.getString(i));
  }

  private static SampleCellValue readBigDecimal(ResultSet rs, int i) throws SQLException {
    return SampleCellValue.of(rs.getBigDecimal(i));
  }

  private static SampleCellValue readBoolean(ResultSet rs, int i) throws SQLException {
    // wasNull must come directly after getBoolean because it reports on the last column read. SQL
    // NULL then gives an empty cell instead of false.
    var boolValue = rs.getBoolean(i);
    if (rs.wasNull()) return SampleCellValue.empty();
    return SampleCellValue.of(boolValue);
  }

  /**
   * getTimestamp gives null for SQL NULL, which the Optional turns into an empty cell; other
   * values become an Instant.
   */
  private static SampleCellValue readTimestamp(ResultSet rs, int i) throws SQLException {
    return Optional.ofNullable(rs.getTimestamp(i)).map(t -> SampleCellValue.of(t.toInstant())).orElse(SampleCellValue.empty());
  }

  /**
   * Same NULL handling as readTimestamp, converting to LocalTime.
   */
  private static SampleCellValue readTime(ResultSet rs, int i) throws SQLException {
    return Optional.ofNullable(rs.getTime(i)).map(t -> SampleCellValue.of(t.toLocalTime())).orElse(SampleCellValue.empty());
  }

  /**
   * Same NULL handling, converting to LocalDate.
   */
  private static SampleCellValue readDate(ResultSet rs, int i) throws SQLException {
    return Optional.ofNullable(rs.getDate(i)).map(t -> SampleCellValue.of(t.toLocalDate())).orElse(SampleCellValue.empty());
  }
}
