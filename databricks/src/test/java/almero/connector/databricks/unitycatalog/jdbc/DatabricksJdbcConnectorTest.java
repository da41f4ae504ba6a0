/*
 * Runs each connector job through the factory and checks the results against the tables that the
 * test JDBC URL serves. Those are five tables across two catalogs, and main.sales.orders has 30
 * rows. connector() records every connector it makes in opened, and closeConnectors closes them
 * after each test. inventory, extract and fields flatten results into lists, so a whole result
 * compares in one assertEquals. The expected order inside these lists matters wherever a List is
 * compared.
 */
package almero.connector.databricks.unitycatalog.jdbc;

import static almero.connector.commons.http.client.auth.OAuth2Configuration.CLIENT_ID;
import static almero.connector.commons.http.client.auth.OAuth2Configuration.CLIENT_SECRET;
import static almero.connector.commons.http.client.auth.SimpleBearerAuthHandler.TOKEN;
import static almero.connector.databricks.commons.DatabricksJdbcConfiguration.*;
import static almero.connector.databricks.commons.DatabricksMetadata.*;
import static almero.connector.filter.FilterConfiguration.filterConf;
import static almero.connector.sample.SampleFieldType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.databricks.commons.client.ItemRef;
import almero.connector.databricks.commons.client.Table;
import almero.connector.jdk.IteratorAccumulatorJavaAdaptor;
import almero.connector.jdk.JDataType;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.jdk.TagValue;
import almero.connector.sample.DataSample;
import almero.connector.sample.SampleCellValue;
import almero.connector.sample.SampleField;
import almero.connector.source.ForeignKey;
import almero.connector.source.InternItemReference;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourceField;
import almero.connector.source.SourceItem;
import almero.connector.source.SourceItemName;
import almero.connector.source.SourceProcess;
import almero.connector.source.ZeePath;
import almero.connector.spi.SourceConnectorConfiguration.Section;

/** Every job of the JDBC connector, made by its factory, against the stand-in warehouse's data. */
class DatabricksJdbcConnectorTest {
    /**
     * The table used by most tests; per the assertions below it has seven columns and 30 rows.
     */
    private static final ZeePath ORDERS = path("main", "sales", "orders");
    /**
     * Connectors to close after the test; those made straight through the factory in
     * newConnectorRejectsMissingCredentialsAndWrongToken are not recorded, since those calls are
     * expected to throw.
     */
    private final List<DatabricksJdbcConnector> opened = new ArrayList<>();

    private static ZeePath path(String... segments) {
        return ZeePaths.zeePath(List.of(segments));
    }

    /**
     * No credentials here, so newConnector rejects these settings alone.
     */
    private static PropertyValueMap settings() {
        return PropertyValueMap.create().put(JDBC_URL, "jdbc:databricks://localhost:443/default")
                .put(HTTP_PATH, "/sql/1.0/warehouses/test");
    }

    private static PropertyValueMap token() {
        return settings().put(TOKEN, "stub-token");
    }

    /**
     * The connector is recorded before it is returned, so it is closed even when a later assertion
     * fails.
     */
    private DatabricksJdbcConnector connector(PropertyValueMap settings) {
        opened.add(new DatabricksJdbcConnectorFactory().newConnector(settings, "test"));
        return opened.get(opened.size() - 1);
    }

    @AfterEach
    void closeConnectors() {
        // closeClosesTheConnection already closes its connector, so that test passes only if a
        // second close does not throw.
        opened.forEach(DatabricksJdbcConnector::close);
    }

    /**
     * Escaped paths in iterator order, e.g. "main/sales/orders".
     */
    private static List<String> inventory(DatabricksJdbcConnector c) {
        List<String> paths = new ArrayList<>();
        c.doInventory().forEachRemaining(p -> paths.add(p.zeePath().escapedValue()));
        return paths;
    }

    private static List<SourceItem> extract(DatabricksJdbcConnector c, ZeePath path) {
        List<SourceItem> items = new ArrayList<>();
        c.doExtractItems(path).forEach(items::add);
        return items;
    }

    /**
     * Each field becomes "name:index:nativeType:dataType", with ":multi" appended when
     * multivalued, e.g. "context:1:STRUCT:Struct:multi".
     */
    private static List<String> fields(List<SourceField> fields) {
        return fields.stream().map(f -> f.name() + ":" + f.nativeIndex() + ":" + f.nativeType() + ":" + f.dataType()
                + (f.multivalued() ? ":multi" : "")).toList();
    }

    @Test
    void configurationDeclaresTheFormAndTheTechnicalMetadata() {
        var conf = new DatabricksJdbcConnectorFactory().configuration();
        List<Section> sections = conf.dataStorageForm().sections();
        // Section order and property order within the Connection section are both checked;
        // technical metadata is compared as a set, so its order is not.
        assertEquals(List.of("Connection", "Filter"), sections.stream().map(Section::label).toList());
        assertEquals(List.of(JDBC_URL, TOKEN, CLIENT_ID, CLIENT_SECRET, HTTP_PATH, FINGERPRINT_SAMPLING_MAX_ROWS, LINEAGE),
                sections.get(0).properties());
        assertEquals(List.of(filterConf()), sections.get(1).properties());
        assertEquals(Set.of(CATALOG_NAME, SCHEMA_NAME, TYPE, DATA_SOURCE_FORMAT, STORAGE_LOCATION, CREATED_AT, CREATED_BY,
                UPDATED_AT, UPDATED_BY, OWNER, SQL_QUERY, SQL_QUERY_DIALECT), Set.copyOf(conf.technicalMetadata()));
    }

    @Test
    void newConnectorConnectsWithClientCredentials() {
        // Five is the unfiltered inventory size, so client credentials reach the same tables as a
        // token.
        assertEquals(5, inventory(connector(settings().put(CLIENT_ID, "stub-client").put(CLIENT_SECRET, "stub-secret"))).size());
    }

    @Test
    void newConnectorRejectsMissingCredentialsAndWrongToken() {
        var factory = new DatabricksJdbcConnectorFactory();
        assertThrows(ConnectorConfigurationException.class, () -> factory.newConnector(settings(), "test"));
        // A wrong token passes configuration checks but fails on connecting: the error is not a
        // configuration exception, and it wraps the driver's SQLException.
        var wrongToken = assertThrows(RuntimeException.class, () -> factory.newConnector(settings().put(TOKEN, "nope"), "test"));
        assertFalse(wrongToken instanceof ConnectorConfigurationException);
        assertInstanceOf(SQLException.class, wrongToken.getCause());
    }

    @Test
    void inventoryListsUserTablesAndViewsThroughTheFilter() {
        // Expected order is by catalog, then schema, then table name.
        assertEquals(List.of("finance/reporting/revenue", "finance/reporting/revenue_targets", "main/sales/big_orders",
                "main/sales/customers", "main/sales/orders"),
                inventory(connector(token())));
        // Both conditions apply, so customers and the finance catalog drop out, leaving two of the
        // five.
        assertEquals(List.of("main/sales/big_orders", "main/sales/orders"),
                inventory(connector(token().put(filterConf(), "catalog = 'main' and table != 'customers'"))));
    }

    @Test
    void extractItemsGivesTheDatasetThenItsImportProcess() {
        DatabricksJdbcConnector connector = connector(token());
        List<SourceItem> items = extract(connector, ORDERS);
        // The dataset comes first, then the import process built from lineage.
        assertEquals(2, items.size());
        SourceDataset orders = (SourceDataset) items.get(0);
        assertEquals(List.of("orders", "main/sales/orders", "One row per order"),
                List.of(orders.name(), orders.nativePath(), orders.description()));
        // Native index counts columns from 0; DECIMAL maps to Double and LONG to Long.
        assertEquals(List.of("id:0:LONG:Long", "customer_id:1:INT:Integer", "order_ts:2:TIMESTAMP:Timestamp",
                "amount:3:DECIMAL:Double", "status:4:STRING:String", "quantity:5:INT:Integer", "shipped:6:BOOLEAN:Boolean"),
                fields(orders.fields()));
        assertEquals(List.of(false, true), List.of(orders.fields().get(0).nullable(), orders.fields().get(6).nullable()));
        assertEquals(List.of("id"), orders.primaryKey());
        // Arguments: referenced table's native path, constraint name, source columns, target
        // columns.
        assertEquals(List.of(new ForeignKey("main/sales/customers", "orders_customers_fk", List.of("customer_id"), List.of("id"))),
                orders.foreignKeys());
        // Keys are the display labels; timestamps appear as "yyyy-MM-dd HH:mm:ss".
        assertEquals(Map.of("Catalog Name", "main", "Schema Name", "sales", "Type", "MANAGED", "Data Source Format", "DELTA",
                "Storage Location", "s3://stub-warehouse/main/sales/orders", "Created At", "2023-01-10 09:05:00",
                "Created By", "ada@example.com", "Updated At", "2024-06-15 08:00:00", "Updated By", "etl@example.com",
                "Owner", "ada@example.com"), orders.technicalMetadata().byLabel());

        SourceProcess process = (SourceProcess) items.get(1);
        // The process name is "IMPORT " plus the table name, and its path is the table path
        // prefixed with "transformation/"; references carry the connector name "test" given to
        // newConnector.
        assertEquals(List.of("IMPORT orders", "transformation/main/sales/orders"), List.of(process.name(), process.nativePath()));
        assertEquals(List.of(new InternItemReference(path("main", "sales", "customers"), "test")), process.itemReferenceIn());
        assertEquals(List.of(new InternItemReference(ORDERS, "test")), process.itemReferenceOut());

        // A view yields only its dataset, with its SQL text and a dialect tag as technical
        // metadata.
        List<SourceItem> view = extract(connector, path("main", "sales", "big_orders"));
        assertEquals(1, view.size());
        assertEquals("SELECT id, customer_id, amount FROM main.sales.orders WHERE amount > 500",
                view.get(0).technicalMetadata().get(SQL_QUERY));
        assertEquals(List.of(new TagValue("databricks")), view.get(0).technicalMetadata().get(SQL_QUERY_DIALECT));

        // Keys of a catalog other than the connection's, over two columns each.
        List<String> month = List.of("report_month", "region");
        // Composite keys keep column order, report_month before region.
        assertEquals(month, ((SourceDataset) extract(connector, path("finance", "reporting", "revenue")).get(0)).primaryKey());
        assertEquals(List.of(new ForeignKey("finance/reporting/revenue", "revenue_targets_revenue_fk", month, month)),
                ((SourceDataset) extract(connector, path("finance", "reporting", "revenue_targets")).get(0)).foreignKeys());
    }

    @Test
    void extractItemsLeavesOutLineageWhenItIsDisabled() {
        // With lineage off, the process item is left out.
        assertEquals(List.of("orders"),
                extract(connector(token().put(LINEAGE, "false")), ORDERS).stream().map(SourceItem::name).toList());
    }

    @Test
    void extractItemsOfAMalformedPathOrAnUnknownTable() {
        DatabricksJdbcConnector connector = connector(token());
        // A two-segment path yields no items rather than an error.
        assertEquals(List.of(), extract(connector, path("main", "sales")));
        // An unknown table still yields a dataset named from the path, with only catalog and
        // schema as metadata.
        List<SourceItem> unknown = extract(connector, path("main", "sales", "nope"));
        assertEquals(1, unknown.size());
        SourceDataset nope = (SourceDataset) unknown.get(0);
        assertEquals(List.of("nope", "main/sales/nope"), List.of(nope.name(), nope.nativePath()));
        assertTrue(nope.fields().isEmpty() && nope.primaryKey().isEmpty() && nope.foreignKeys().isEmpty());
        assertEquals(Map.of("Catalog Name", "main", "Schema Name", "sales"), nope.technicalMetadata().byLabel());
    }

    @Test
    void sampleDataGivesTheFieldsAndRowsTypedByColumnType() {
        // Asks for 5 rows; integer, long and decimal columns all map to NUMBER.
        DataSample sample = connector(token()).sampleData(ORDERS, 5).orElseThrow();
        assertEquals(List.of(new SampleField("id", NUMBER), new SampleField("customer_id", NUMBER),
                new SampleField("order_ts", TIMESTAMP), new SampleField("amount", NUMBER), new SampleField("status", STRING),
                new SampleField("quantity", NUMBER), new SampleField("shipped", BOOLEAN)), sample.fields());
        assertEquals(5, sample.rows().size());
        // Every numeric cell is a BigDecimal whatever the column type, and the timestamp is an
        // Instant.
        assertEquals(List.of(BigDecimal.valueOf(1), BigDecimal.valueOf(3), Timestamp.valueOf("2024-04-05 18:03:00").toInstant(),
                new BigDecimal("57.47"), "DELIVERED", BigDecimal.valueOf(1), true),
                sample.rows().get(0).stream().map(SampleCellValue::value).toList());
    }

    @Test
    void accumulateIteratorFeedsTheSampledRowsOfTheRequestedFields() {
        var accumulator = new IteratorAccumulatorJavaAdaptor();
        // "nope" is skipped, so only the three existing fields are counted; all 30 rows are read,
        // and shipped has 4 nulls besides its 2 distinct values.
        connector(token()).doAccumulateIterator(ORDERS, List.of("id", "status", "shipped", "nope"), accumulator);
        assertEquals(Map.of("initialized", true, "ended", true, "rows", 30L, "fields", Map.of(
                "id", Map.of("nulls", 0L, "distinct", 30), "status", Map.of("nulls", 0L, "distinct", 4),
                "shipped", Map.of("nulls", 4L, "distinct", 2))), accumulator.counts());

        // A NULL integer is passed on as null, apart from a real 0.
        var targets = new IteratorAccumulatorJavaAdaptor();
        // One NULL is counted under nulls, while 0 counts as a distinct value: nulls 1, distinct
        // 2.
        connector(token()).doAccumulateIterator(path("finance", "reporting", "revenue_targets"), List.of("target_orders"), targets);
        assertEquals(Map.of("target_orders", Map.of("nulls", 1L, "distinct", 2)), targets.counts().get("fields"));

        var tenth = new IteratorAccumulatorJavaAdaptor();
        // A limit of 3 caps the rows fed to 3 of the 30.
        connector(token().put(FINGERPRINT_SAMPLING_MAX_ROWS, BigDecimal.valueOf(3)))
                .doAccumulateIterator(ORDERS, List.of("id"), tenth);
        assertEquals(3L, tenth.counts().get("rows"));
    }

    @Test
    void estimateCountGivesTheRowCount() {
        assertEquals(30, connector(token()).doEstimateCount(ORDERS));
    }

    @Test
    void resolveExistingFieldAndTypeGroupsTheExistingFieldsByType() {
        // Names are grouped by data type in request order, so customer_id comes before quantity;
        // "nope" is dropped.
        assertEquals(Map.of(JDataType.Long, List.of(SourceItemName.apply("id")),
                JDataType.Integer, List.of(SourceItemName.apply("customer_id"), SourceItemName.apply("quantity")),
                JDataType.String, List.of(SourceItemName.apply("status"))),
                connector(token()).doResolveExistingFieldAndType(ORDERS, List.of("id", "customer_id", "quantity", "status", "nope")));
    }

    @Test
    void convertMetadataMakesADatasetOfAUnityCatalogTable() throws Exception {
        Table table = new ObjectMapper().readValue("""
                {"name": "events", "catalog_name": "main", "schema_name": "web", "table_type": "MANAGED",
                 "comment": "Page views", "created_at": "Wed Jul 17 09:45:55 UTC 2024", "created_by": "ada@example.com",
                 "columns": [{"name": "id", "type_name": "LONG", "position": 0, "nullable": false},
                             {"name": "context", "type_name": "STRUCT", "position": 1, "nullable": true}]}""", Table.class);
        DatabricksJdbcConnector connector = connector(token());
        ItemRef ref = ItemRef.of(path("main", "web", "events"));
        TracingContext ctx = TracingContext.extractItem("test", ref.toZeePath());
        // The created_at text is reparsed and written as "2024-07-17 09:45:55 UTC", and the STRUCT
        // column is marked multivalued.
        List<SourceItem> items = connector.convertMetadata(ctx, ref, table);
        assertEquals(1, items.size());
        SourceDataset events = (SourceDataset) items.get(0);
        assertEquals(List.of("events", "main/web/events", "Page views"), List.of(events.name(), events.nativePath(), events.description()));
        assertEquals(List.of("id:0:LONG:Long", "context:1:STRUCT:Struct:multi"), fields(events.fields()));
        assertEquals(Map.of("Catalog Name", "main", "Schema Name", "web", "Type", "MANAGED",
                "Created At", "2024-07-17 09:45:55 UTC", "Created By", "ada@example.com"), events.technicalMetadata().byLabel());
        // A null table gives an empty list rather than an error.
        assertEquals(List.of(), connector.convertMetadata(ctx, ref, null));
    }

    @Test
    void closeClosesTheConnection() {
        DatabricksJdbcConnector connector = connector(token());
        assertEquals(30, connector.doEstimateCount(ORDERS));
        connector.close();
        // After close, the count is 0 and the inventory is empty instead of throwing.
        assertEquals(0, connector.doEstimateCount(ORDERS));
        assertFalse(connector.doInventory().hasNext());
    }
}
