/*
 * Unlike the Databricks JDBC driver, this one uses no network: every connection is a session on
 * the same in-memory H2 database, so tables created or rows changed through one connection are
 * seen by every later connection in the JVM.
 */
package stubs.databricks.sql;

import java.io.Reader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.h2.tools.RunScript;

/**
 * Stand-in for a Databricks SQL warehouse: a JDBC driver for {@code jdbc:databricks:} URLs that
 * checks the credentials of the URL against system properties and runs the statements, rewritten
 * by {@link SqlRewriter}, on one in-memory H2 database per JVM, loaded on first use from the
 * bundled {@code warehouse.sql} or the file named by system property {@code databricks.sql.script}.
 */
public class WarehouseDriver implements Driver {

  static final String PREFIX = "jdbc:databricks:";
  private static final String H2_URL = "jdbc:h2:mem:databricks;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
  private static final org.h2.Driver H2 = new org.h2.Driver();
  private static boolean loaded;

  static {
    try {
      DriverManager.registerDriver(new WarehouseDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(PREFIX);
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    if (info != null) {
      info.stringPropertyNames().forEach(k -> params.put(k, info.getProperty(k)));
    }
    // Only the key=value pairs after the first semicolon are read, so the host and HTTP path in
    // the URL never matter, whereas the Databricks driver connects to them.
    String[] parts = url.split(";");
    for (int i = 1; i < parts.length; i++) {
      int eq = parts[i].indexOf('=');
      if (eq > 0) {
        params.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
      }
    }
    checkCredentials(params);
    Connection h2 = open();
    String catalog = params.getOrDefault("ConnCatalog", "main");
    return (Connection) proxy(Connection.class, h2, catalog, null);
  }

  private static void checkCredentials(Map<String, String> p) throws SQLException {
    String mech = p.getOrDefault("AuthMech", "");
    // Credentials are matched against system properties, or fixed defaults when those are unset,
    // rather than checked by a workspace.
    boolean ok = mech.equals("3")
            ? "token".equals(p.get("UID"))
                && System.getProperty("databricks.sql.token", "stub-token").equals(p.get("PWD"))
            : mech.equals("11") && "1".equals(p.get("Auth_Flow"))
                && System.getProperty("databricks.sql.client_id", "stub-client").equals(p.get("OAuth2ClientId"))
                && System.getProperty("databricks.sql.client_secret", "stub-secret").equals(p.get("OAuth2Secret"));
    if (!ok) {
      throw new SQLException("invalid credentials for AuthMech=" + mech
          + " (expected AuthMech=3;UID=token;PWD=<token> or AuthMech=11;Auth_Flow=1;OAuth2ClientId=..;OAuth2Secret=..)", "28000");
    }
  }

  /** Opens a session on the shared database, loading the script into it on first use. */
  private static synchronized Connection open() throws SQLException {
    Connection h2 = H2.connect(H2_URL, new Properties());
    if (!loaded) {
      String script = System.getProperty("databricks.sql.script");
      try (Reader reader = script != null
          ? Files.newBufferedReader(Path.of(script), StandardCharsets.UTF_8)
          : new InputStreamReader(WarehouseDriver.class.getResourceAsStream("/warehouse.sql"), StandardCharsets.UTF_8)) {
        RunScript.execute(h2, reader);
      } catch (Exception e) {
        h2.close();
        throw new SQLException("cannot load warehouse script " + (script != null ? script : "warehouse.sql") + ": " + e, e);
      }
      loaded = true;
    }
    return h2;
  }

  /** Wraps an H2 connection or statement so that SQL text passed to it is rewritten first. */
  private static Object proxy(Class<?> type, Object target, String catalog, Connection h2) {
    Connection session = h2 != null ? h2 : (Connection) target;
    return Proxy.newProxyInstance(WarehouseDriver.class.getClassLoader(), new Class<?>[] {type},
        (self, method, args) -> {
          String name = method.getName();
          boolean takesSql = name.startsWith("prepare") || name.equals("nativeSQL")
              || name.startsWith("execute") || name.equals("addBatch");
          if (takesSql && args != null && args.length > 0 && args[0] instanceof String) {
            args[0] = SqlRewriter.rewrite((String) args[0], catalog, session);
          }
          Object result = invoke(method, target, args);
          return name.equals("createStatement") ? proxy(Statement.class, result, catalog, session) : result;
        });
  }

  private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion() {
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("no logger");
  }
}
