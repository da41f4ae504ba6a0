package stubs.databricks.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a Databricks SQL warehouse: turns the warehouse's SQL into SQL that H2 runs, where
 * the warehouse's {@code catalog.schema} is the H2 schema named {@code "catalog.schema"}. Names
 * {@code a.b.c} become {@code `a.b`.`c`}; names {@code s.t} whose {@code s} is a schema of the
 * current catalog get that catalog; {@code TABLESAMPLE} becomes {@code FETCH FIRST}. Text in
 * string literals and double-quoted names is left alone.
 */
final class SqlRewriter {

  private static final Pattern SAMPLE = Pattern.compile(
      "TABLESAMPLE\\s*\\(\\s*(\\?|\\d+(?:\\.\\d+)?)\\s+(ROWS|PERCENT)\\s*\\)(\\s*REPEATABLE\\s*\\(\\s*\\d+\\s*\\))?",
      Pattern.CASE_INSENSITIVE);

  private SqlRewriter() {
  }

  static String rewrite(String sql, String catalog, Connection h2) throws SQLException {
    StringBuilder out = new StringBuilder(sql.length() + 16);
    Set<String> schemas = null;
    int n = sql.length();
    int i = 0;
    while (i < n) {
      char c = sql.charAt(i);
      int end = i + 1;
      if (c == '\'' || c == '"') {
        while (end < n && (sql.charAt(end) != c || end + 1 < n && sql.charAt(end + 1) == c)) {
          end += sql.charAt(end) == c ? 2 : 1;
        }
        end = Math.min(end + 1, n);
      } else if (Character.isDigit(c)) {
        while (end < n && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '.')) {
          end++;
        }
      } else if (c == '`' || Character.isLetter(c) || c == '_') {
        List<String> parts = new ArrayList<>();
        end = readPart(sql, i, parts);
        while (end + 1 < n && sql.charAt(end) == '.' && startsPart(sql.charAt(end + 1))) {
          end = readPart(sql, end + 1, parts);
        }
        Matcher sample = SAMPLE.matcher(sql).region(i, n);
        if (c != '`' && sample.lookingAt()) {
          out.append("FETCH FIRST ").append(sample.group(1))
              .append(sample.group(2).equalsIgnoreCase("PERCENT") ? " PERCENT" : "").append(" ROWS ONLY");
          i = sample.end();
          continue;
        }
        if (parts.size() == 2) {
          if (schemas == null) {
            schemas = schemas(h2);
          }
          if (schemas.contains((catalog + "." + parts.get(0)).toLowerCase(Locale.ROOT))) {
            parts.add(0, catalog);
          }
        }
        if (parts.size() >= 3) {
          out.append(quote(parts.get(0) + "." + parts.get(1)));
          for (String part : parts.subList(2, parts.size())) {
            out.append('.').append(quote(part));
          }
          i = end;
          continue;
        }
      }
      out.append(sql, i, end);
      i = end;
    }
    return out.toString();
  }

  private static boolean startsPart(char c) {
    return c == '`' || Character.isLetter(c) || c == '_';
  }

  /** Reads one bare or backtick-quoted name part at {@code i}, adds it unquoted, returns its end. */
  private static int readPart(String sql, int i, List<String> parts) {
    int n = sql.length();
    if (sql.charAt(i) != '`') {
      int end = i;
      while (end < n && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
        end++;
      }
      parts.add(sql.substring(i, end));
      return end;
    }
    StringBuilder name = new StringBuilder();
    int end = i + 1;
    while (end < n && (sql.charAt(end) != '`' || (end + 1 < n && sql.charAt(end + 1) == '`'))) {
      name.append(sql.charAt(end));
      end += sql.charAt(end) == '`' ? 2 : 1;
    }
    parts.add(name.toString());
    return Math.min(end + 1, n);
  }

  private static String quote(String name) {
    return '`' + name.replace("`", "``") + '`';
  }

  private static Set<String> schemas(Connection h2) throws SQLException {
    Set<String> names = new HashSet<>();
    try (ResultSet rs = h2.getMetaData().getSchemas()) {
      while (rs.next()) {
        names.add(rs.getString(1).toLowerCase(Locale.ROOT));
      }
    }
    return names;
  }
}
