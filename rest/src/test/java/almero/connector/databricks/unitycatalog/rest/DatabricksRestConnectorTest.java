/*
 * Runs the REST connector end to end against a local WorkspaceServer started once for the class.
 * The tests cover configuration, inventory with and without a filter, extraction with and without
 * lineage, a direct column-lineage call, close, a bad secret and bad column JSON. Helpers build a
 * settings map and a connector for each test, turn slash paths into ZeePaths and item references,
 * and capture the debug log from standard error so that listing requests can be counted. The
 * server and base are shared static state: they are set in startWorkspace before any test and used
 * by every connector.
 */
package almero.connector.databricks.unitycatalog.rest;

import static almero.connector.commons.http.client.RestClientConfiguration.API_ENDPOINT;
import static almero.connector.databricks.commons.DatabricksMetadata.*;
import static almero.connector.databricks.unitycatalog.rest.DatabricksRestConfiguration.LINEAGE;
import static almero.connector.filter.FilterConfiguration.filterConf;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.URI;
import java.util.*;
import java.util.stream.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.http.client.auth.*;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.ProxyCommonConfiguration;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.databricks.commons.client.ItemRef;
import almero.connector.databricks.unitycatalog.rest.client.DatabricksRestRestClient;
import almero.connector.jdk.LabeledUrl;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.*;
import almero.connector.spi.SourceConnectorConfiguration.Section;
import stubs.databricks.rest.WorkspaceServer;

/** Each job of the REST connector against the stand-in workspace and its bundled workspace.json. */
class DatabricksRestConnectorTest {
    /**
     * Paths in catalog/schema/table form, as path() and ref() expect.
     */
    private static final String ORDERS = "main/sales/orders", SEGMENTS = "finance/reporting/customer_segments";
    /**
     * The view definition that extraction of customer_orders must return, both as the dataset's
     * SQL_QUERY metadata and as the view process description.
     */
    private static final String VIEW_SQL = "SELECT c.id AS customer_id, c.name, count(o.order_id) AS order_count,"
            + " sum(o.amount) AS total_amount FROM main.sales.customers c LEFT JOIN main.sales.orders o"
            + " ON o.customer_id = c.id GROUP BY c.id, c.name";
    /**
     * Leaves the lineage setting null. As the second test shows, only a case-insensitive true
     * turns lineage on.
     */
    private static final String NO_LINEAGE = null;
    private static WorkspaceServer server;
    private static String base;

    @BeforeAll
    static void startWorkspace() throws IOException {
        // Port 0 is passed, and base is built from server.port(), so the URL always follows the
        // port the server reports.
        server = WorkspaceServer.start(0, null);
        base = "http://localhost:" + server.port();
    }

    @AfterAll
    static void stopWorkspace() {
        server.stop();
    }

    /**
     * Every connector here is built from this map. The client id is fixed, while endpoint, secret,
     * lineage and filter vary from test to test.
     */
    private static PropertyValueMap settings(String endpoint, String secret, String lineage, String filter) {
        return PropertyValueMap.create().put(API_ENDPOINT, endpoint).put(OAuth2Configuration.CLIENT_ID, "stub-client")
                .put(OAuth2Configuration.CLIENT_SECRET, secret).put(LINEAGE, lineage).put(filterConf(), filter);
    }

    private static DatabricksRestConnector connector(PropertyValueMap settings) {
        // The connection is named test, the same name ref() uses, so expected references compare
        // equal to the ones the connector builds.
        return new DatabricksRestConnectorFactory().newConnector(settings, "test");
    }

    private static DatabricksRestConnector connector(String lineage) {
        // The right secret, the local endpoint and no filter; only the lineage setting varies.
        return connector(settings(base, "stub-secret", lineage, null));
    }

    private static ZeePath path(String text) {
        // Splits on every slash, so ORDERS becomes the parts main, sales and orders. A name that
        // itself contains a slash cannot be expressed this way.
        return ZeePaths.zeePath(List.of(text.split("/")));
    }

    private static InternItemReference ref(String text) {
        return new InternItemReference(path(text), "test");
    }

    private static List<SourceItem> extract(DatabricksRestConnector c, String text) {
        // doExtractItems returns an Iterable. The false flag gives a sequential stream, so the
        // list keeps the order in which items are yielded.
        return StreamSupport.stream(c.doExtractItems(path(text)).spliterator(), false).toList();
    }

    private static List<String> inventory(DatabricksRestConnector c) {
        List<String> paths = new ArrayList<>();
        // Records each entry's escaped path text in the order the iterator yields it. The expected
        // values show it equals the plain path for these names.
        c.doInventory().forEachRemaining(p -> paths.add(p.zeePath().escapedValue()));
        return paths;
    }

    // What the connector logs, debug entries included (SimpleLogger writes to System.err).
    private static String stderrOf(Runnable run) {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // Debug logging is on and stderr goes to the buffer only while run executes. The finally
        // block restores both even when an assertion inside run throws, so later tests log
        // normally.
        System.setErr(new PrintStream(err, true));
        System.setProperty("almero.log.debug", "true");
        try { run.run(); } finally { System.setErr(stderr); System.clearProperty("almero.log.debug"); }
        return err.toString();
    }

    // How many requests listing schemas or tables the log shows.
    private static long listings(String log, String what) {
        // Counts lines containing unity-catalog/<what>}. Each logged request to that listing
        // counts once; for example, two schema listings give 2.
        return log.lines().filter(line -> line.contains("unity-catalog/" + what + "}")).count();
    }

    @Test
    void configurationDeclaresFormSectionsAndTechnicalMetadata() {
        var conf = new DatabricksRestConnectorFactory().configuration();
        assertEquals("databricks-unitycatalog", conf.connectorId().name());
        assertEquals(DatabricksRestConnector.class, conf.connectorClass());
        // The form sections must appear exactly in this order. A reordering in the factory fails
        // the test.
        assertEquals(List.of(new Section("Connection", List.of(API_ENDPOINT)), OAuth2Configuration.section(),
                new Section("Lineage", List.of(LINEAGE)), TrustStoreConfig.section(),
                ProxyCommonConfiguration.section(), new Section("Filter", List.of(filterConf()))),
                conf.dataStorageForm().sections());
        // The full list of technical metadata keys in order, including the job and SQL keys that
        // only lineage processes and views fill.
        assertEquals(List.of(CATALOG_NAME, SCHEMA_NAME, METASTORE_ID, TABLE_ID, TYPE, DATA_SOURCE_FORMAT,
                STORAGE_LOCATION, CREATED_AT, CREATED_BY, UPDATED_AT, UPDATED_BY, JOB_ID, JOB_NAME, JOB_URL,
                SQL_QUERY_DIALECT, SQL_QUERY), conf.technicalMetadata());
    }

    @Test
    void newConnectorTakesTokenFromDomainAndEnablesLineageOnlyForTrue() {
        // A trailing "/" is not part of the domain: "<endpoint>/oidc/v1/token" would be refused.
        try (var c = connector(settings(base + "/", "stub-secret", "TRUE", null))) {
            // Four items means the dataset plus three lineage processes. TRUE therefore enables
            // lineage, and the endpoint with a trailing slash still authenticated.
            assertEquals(4, extract(c, SEGMENTS).size());
        }
        // yes is not true, so lineage stays off and only the dataset comes back.
        try (var c = connector("yes")) {
            List<SourceItem> items = extract(c, SEGMENTS);
            assertEquals(1, items.size());
            assertInstanceOf(SourceDataset.class, items.get(0));
        }
    }

    @Test
    void inventoryListsUserTablesInOrderAndAppliesTheFilter() {
        try (var c = connector(NO_LINEAGE)) {
            // raw_events is listed here even though one of its columns has bad type JSON, which
            // only matters at extraction.
            String log = stderrOf(() -> assertEquals(List.of("main/sales/customers", ORDERS, "main/sales/raw_events",
                    "main/sales/customer_orders", "finance/reporting/revenue_daily", SEGMENTS), inventory(c)));
            // schemas of main and finance only (no system catalog), tables of no information_schema
            assertEquals(List.of(2L, 2L), List.of(listings(log, "schemas"), listings(log, "tables")));
        }
        // Keeps finance.reporting tables except revenue_daily.
        String filter = "catalog = 'finance' and schema = 'reporting' and table != 'revenue_daily'";
        try (var c = connector(settings(base, "stub-secret", null, filter))) {
            String log = stderrOf(() -> assertEquals(List.of(SEGMENTS), inventory(c)));
            // One schema listing and one table listing show the filter prunes before listing:
            // catalog main is never descended into.
            assertEquals(List.of(1L, 1L), List.of(listings(log, "schemas"), listings(log, "tables")));
        }
    }

    @Test
    void extractGivesDatasetWithNestedFieldsKeysAndMetadata() {
        try (var c = connector(NO_LINEAGE)) {
            SourceDataset d = (SourceDataset) extract(c, ORDERS).get(0);
            assertEquals(List.of("orders", ORDERS, "Customer orders"), List.of(d.name(), d.nativePath(), d.description()));
            // Each field is encoded as index, key, native type and data type, plus notnull, multi
            // or ! flags. Fields are numbered depth first. For example, items at 4 is multivalued,
            // and its struct members take 5 to 7 under dotted keys. Map parts use [key] and
            // [value]. No line has !, so key equals name for every field.
            assertEquals(List.of(
                    "0 order_id long Long notnull", "1 customer_id long Long notnull", "2 amount decimal(10,2) Double",
                    "3 order_date date Date", "4 items array<struct<sku:string,quantity:integer,price:decimal(10,2)>> Struct multi",
                    "5 items.sku string String notnull", "6 items.quantity integer Integer", "7 items.price decimal(10,2) Double",
                    "8 attributes map<string,struct<value:string,updated_at:timestamp>> Map multi",
                    "9 attributes[key] string String notnull",
                    "10 attributes[value] struct<value:string,updated_at:timestamp> Struct",
                    "11 attributes[value].value string String", "12 attributes[value].updated_at timestamp Timestamp"),
                    d.fields().stream().map(f -> f.nativeIndex() + " " + f.key() + " " + f.nativeType() + " " + f.dataType()
                            + (f.nullable() ? "" : " notnull") + (f.multivalued() ? " multi" : "")
                            + (f.key().equals(f.name()) ? "" : " !")).toList());
            // Column comments become field descriptions; index 2 is amount.
            assertEquals(List.of("Order identifier", "Order total"),
                    List.of(d.fields().get(0).description(), d.fields().get(2).description()));
            assertEquals(List.of("order_id"), d.primaryKey());
            // The foreign key names the referenced table by path, with the constraint name and
            // matching local and remote column lists.
            assertEquals(List.of(new ForeignKey("main/sales/customers", "orders_customer_fk", List.of("customer_id"),
                    List.of("id"))), d.foreignKeys());
            var m = d.technicalMetadata();
            // The table id also ends the storage location, so one string checks both.
            String id = "6a1f2c3d-0002-4b5e-8f00-000000000002";
            // Timestamps are expected as yyyy-MM-dd HH:mm:ss followed by UTC.
            assertEquals(List.of("main", "sales", "1f0e7c4a-5b2d-4e61-9a3c-2d8b6f0c1a11", id,
                    "MANAGED", "DELTA", "s3://stub-metastore/tables/" + id,
                    "2024-01-02 10:00:00 UTC", "alice@example.com", "2024-02-01 10:00:00 UTC", "bob@example.com"),
                    Arrays.asList(m.get(CATALOG_NAME), m.get(SCHEMA_NAME), m.get(METASTORE_ID), m.get(TABLE_ID), m.get(TYPE),
                            m.get(DATA_SOURCE_FORMAT), m.get(STORAGE_LOCATION), m.get(CREATED_AT), m.get(CREATED_BY),
                            m.get(UPDATED_AT), m.get(UPDATED_BY)));
            // An unknown table gives an empty list, not an exception.
            assertEquals(List.of(), extract(c, "main/sales/no_such_table"));
        }
    }

    @Test
    void extractWithLineageGivesJobTransformationAndViewProcesses() {
        try (var c = connector("true")) {
            List<SourceItem> items = extract(c, SEGMENTS);
            assertInstanceOf(SourceDataset.class, items.get(0));
            // Every item after the dataset is cast to a process and keyed by native path, so
            // process order does not matter. toMap throws on a duplicate path, so the size of 3
            // also proves the three paths are distinct.
            var p = items.stream().skip(1).map(SourceProcess.class::cast)
                    .collect(Collectors.toMap(SourceProcess::nativePath, process -> process));
            assertEquals(3, p.size());
            var out = List.of(ref(SEGMENTS));
            // A process path is the dataset path plus /transformation for the upstream without a
            // job, or plus the job id for each job.
            SourceProcess t = p.get(SEGMENTS + "/transformation"), j1 = p.get(SEGMENTS + "/101"), j2 = p.get(SEGMENTS + "/102");
            assertEquals(List.of("import customer_segments", List.of(ref("finance/reporting/revenue_daily")), out),
                    List.of(t.name(), t.itemReferenceIn(), t.itemReferenceOut()));
            assertEquals(List.of(List.of(ref(ORDERS)), out, "Loads orders from raw events and rolls up daily revenue"),
                    List.of(j1.itemReferenceIn(), j1.itemReferenceOut(), j1.description()));
            var m = j1.technicalMetadata();
            // The job URL is base/jobs/<id>, labelled with the job name.
            assertEquals(List.of("101", "daily_sales_rollup", new LabeledUrl(URI.create(base + "/jobs/101"), "daily_sales_rollup"),
                    "alice@example.com", "2024-03-01 10:00:00 UTC"),
                    List.of(m.get(JOB_ID), m.get(JOB_NAME), m.get(JOB_URL), m.get(CREATED_BY), m.get(CREATED_AT)));
            // Job 102 may not be viewed: only its id and an unlabeled URL.
            m = j2.technicalMetadata();
            // Arrays.asList is used because several expected values are null, and List.of throws
            // on null elements. Job 102 reads customers and orders, in that order.
            assertEquals(Arrays.asList(List.of(ref("main/sales/customers"), ref(ORDERS)), out, null, "102",
                    new LabeledUrl(URI.create(base + "/jobs/102"), null), null, null),
                    Arrays.asList(j2.itemReferenceIn(), j2.itemReferenceOut(), j2.description(), m.get(JOB_ID),
                            m.get(JOB_URL), m.get(JOB_NAME), m.get(CREATED_BY)));

            items = extract(c, "main/sales/customer_orders");
            assertEquals(2, items.size());
            // The view's own dataset carries its defining SQL.
            assertEquals(VIEW_SQL, items.get(0).technicalMetadata().get(SQL_QUERY));
            // The dependency named without its catalog gets no reference and is left out.
            SourceProcess v = (SourceProcess) items.get(1);
            // The view process path starts with view/, whereas job processes append to the dataset
            // path. Its name is CREATEVIEW followed by the table name.
            assertEquals(List.of("CREATEVIEW customer_orders", "view/main/sales/customer_orders", VIEW_SQL,
                    List.of(ref("main/sales/customers"), ref(ORDERS)), List.of(ref("main/sales/customer_orders"))),
                    List.of(v.name(), v.nativePath(), v.description(), v.itemReferenceIn(), v.itemReferenceOut()));
        }
    }

    @Test
    void columnUpstreamLineageListsTheUpstreamColumns() throws IOException {
        var s = settings(base, "stub-secret", null, null);
        var ctx = TracingContext.newConnector("test");
        // Builds the REST client directly, using OAuth2 against base/oidc/v1/token with scope
        // all-apis, to test one client call without a connector.
        var rest = RestClient.builder(ctx, "test").configuration(s).authHandler(OAuth2AuthHandler.builder()
                .endpoint(URI.create(base + "/oidc/v1/token")).scope("all-apis").configuration(s).build()).build();
        try (var client = new DatabricksRestRestClient(rest)) {
            var lineage = client.getColumnUpstreamLineage(ctx, ItemRef.of(path(SEGMENTS)), "score");
            // Each upstream column is joined as catalog.schema.table.column and compared in
            // response order.
            assertEquals(List.of("main.sales.orders.amount", "finance.reporting.revenue_daily.revenue"),
                    lineage.getUpstreamColumns().stream().map(col -> col.getCatalogName() + "." + col.getSchemaName()
                            + "." + col.getTableName() + "." + col.getName()).toList());
        }
    }

    @Test
    void closeLeavesTheConnectorNothingMoreToGet() {
        // Not in try-with-resources, because close is the call under test.
        var c = connector(NO_LINEAGE);
        assertEquals(1, extract(c, ORDERS).size());
        c.close();
        // After close, extraction and inventory both return nothing rather than throwing.
        assertEquals(List.of(), extract(c, ORDERS));
        assertEquals(List.of(), inventory(c));
    }

    @Test
    void wrongClientSecretListsNothingAndLogsTheFailure() {
        try (var c = connector(settings(base, "wrong-secret", null, null))) {
            String log = stderrOf(() -> assertEquals(List.of(), inventory(c)));
            // The captured log is passed as the assertion message, so a failure shows what was
            // logged.
            assertTrue(log.contains("ERROR DatabricksRestRestClient unity_catalog_get_catalogs_failed") && log.contains("HTTP 401"), log);
        }
    }

    @Test
    void columnWithInvalidTypeJsonIsDroppedAndTheOthersKept() {
        try (var c = connector(NO_LINEAGE)) {
            SourceDataset d = (SourceDataset) extract(c, "main/sales/raw_events").get(0);
            // One column of raw_events has type JSON that cannot be parsed. Only the other three
            // remain, with indices 0 to 2.
            assertEquals(List.of("0 event_id", "1 event_time", "2 is_valid"),
                    d.fields().stream().map(f -> f.nativeIndex() + " " + f.name()).toList());
        }
    }
}
