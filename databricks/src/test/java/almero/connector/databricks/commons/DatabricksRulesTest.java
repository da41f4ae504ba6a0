/*
 * Checks shared connector rules with direct assertions: how column type names map to
 * DatabricksType, how a ZeePath becomes an ItemRef, how the JDBC URL is completed from a token or
 * from client credentials, and how the filter setting compiles into a Filter. Each test builds its
 * own inputs. The URL test extends the settings that connection() returns, adding credentials to
 * them.
 */
package almero.connector.databricks.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.http.client.auth.OAuth2Configuration;
import almero.connector.commons.http.client.auth.SimpleBearerAuthHandler;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.zeepath.InvalidZeePathException;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.databricks.commons.client.DatabricksType;
import almero.connector.databricks.commons.client.ItemRef;
import almero.connector.filter.Filter;
import almero.connector.filter.FilterConfiguration;
import almero.connector.jdk.PropertyValueMap;

class DatabricksRulesTest {
    /**
     * Tracing context passed to every call that needs one; no test inspects it.
     */
    private static final TracingContext CTX = TracingContext.newConnector("test");

    @Test
    void typeNamesDropParametersIgnoreCaseAndRejectUnknownNames() {
        // Parameters in parentheses are dropped before the lookup, so "decimal(10,2)" gives
        // DECIMAL, and case is ignored, as "String" shows; a parameterized composite such as
        // "array<int>" and an unknown name both throw.
        assertEquals(DatabricksType.DECIMAL, DatabricksType.of("decimal(10,2)"));
        assertEquals(DatabricksType.STRING, DatabricksType.of("String"));
        assertThrows(IllegalArgumentException.class, () -> DatabricksType.of("array<int>"));
        assertThrows(IllegalArgumentException.class, () -> DatabricksType.of("geography"));
    }

    @Test
    void itemRefNeedsExactlyThreeSegments() {
        // The full name joins the three segments with dots, and toZeePath gives back the same
        // path; paths of two or of four segments are rejected.
        ItemRef ref = ItemRef.of(ZeePaths.zeePath(List.of("main", "sales", "orders")));
        assertEquals("main.sales.orders", ref.getFullName());
        assertEquals(ref.toZeePath(), ZeePaths.zeePath(List.of("main", "sales", "orders")));
        assertThrows(InvalidZeePathException.class, () -> ItemRef.of(ZeePaths.zeePath(List.of("main", "sales"))));
        assertThrows(InvalidZeePathException.class, () -> ItemRef.of(ZeePaths.zeePath(List.of("a", "b", "c", "d"))));
    }

    /**
     * URL and HTTP path only, with no credentials, so each caller adds the kind of authentication
     * it tests.
     */
    private static PropertyValueMap connection() {
        return PropertyValueMap.create()
                .put(DatabricksJdbcConfiguration.JDBC_URL, "jdbc:databricks://host:443/default")
                .put(DatabricksJdbcConfiguration.HTTP_PATH, "/sql/1.0/warehouses/w");
    }

    @Test
    void connectionUrlCarriesTokenOrClientCredentials() {
        // Expected prefix: the configured URL, then transport mode, SSL and the HTTP path from the
        // settings.
        String base = "jdbc:databricks://host:443/default;transportMode=http;ssl=1;httpPath=/sql/1.0/warehouses/w";
        assertEquals(base + ";AuthMech=3;UID=token;PWD=t",
                DatabricksJdbcConfiguration.getCompleteConnectionUrl(CTX, connection().put(SimpleBearerAuthHandler.TOKEN, "t")));
        PropertyValueMap oauth = connection().put(OAuth2Configuration.CLIENT_ID, "id").put(OAuth2Configuration.CLIENT_SECRET, "s");
        assertEquals(base + ";AuthMech=11;Auth_Flow=1;OAuth2ClientId=id;OAuth2Secret=s",
                DatabricksJdbcConfiguration.getCompleteConnectionUrl(CTX, oauth));
        // With both a token and client credentials present, the token form (AuthMech=3) is
        // produced, not the OAuth form.
        assertEquals(base + ";AuthMech=3;UID=token;PWD=t",
                DatabricksJdbcConfiguration.getCompleteConnectionUrl(CTX, oauth.put(SimpleBearerAuthHandler.TOKEN, "t")));
        // A client id without a secret is a configuration error; it does not fall back to any
        // other form.
        assertThrows(ConnectorConfigurationException.class, () -> DatabricksJdbcConfiguration.getCompleteConnectionUrl(CTX,
                connection().put(OAuth2Configuration.CLIENT_ID, "id")));
    }

    @Test
    void filterIsCompiledFromTheFilterSetting() {
        // An absent or empty filter setting compiles to a filter that accepts any catalog.
        assertTrue(DatabricksFilter.compile(CTX, PropertyValueMap.create()).matches(DatabricksFilter.filterCatalog("any")));
        assertTrue(DatabricksFilter.compile(CTX, PropertyValueMap.create().put(FilterConfiguration.filterConf(), ""))
                .matches(DatabricksFilter.filterCatalog("any")));

        // Both conditions must hold: "tmp_1" fails the negated glob match, and "other" fails the
        // catalog test.
        Filter filter = DatabricksFilter.compile(CTX, PropertyValueMap.create()
                .put(FilterConfiguration.filterConf(), "catalog = 'main' and not table ~ 'tmp_*'"));
        assertTrue(filter.matches(DatabricksFilter.filterItemRef(ItemRef.builder().catalog("main").schema("s").name("orders").build())));
        assertFalse(filter.matches(DatabricksFilter.filterItemRef(ItemRef.builder().catalog("main").schema("s").name("tmp_1").build())));
        assertFalse(filter.matches(DatabricksFilter.filterItemRef(ItemRef.builder().catalog("other").schema("s").name("orders").build())));

        // "owner" is not an attribute the filter accepts, so compiling fails, and the exception
        // names the filter property.
        ConnectorConfigurationException e = assertThrows(ConnectorConfigurationException.class, () -> DatabricksFilter.compile(CTX,
                PropertyValueMap.create().put(FilterConfiguration.filterConf(), "owner = 'me'")));
        assertEquals(FilterConfiguration.filterConf(), e.getProperty());
    }
}
