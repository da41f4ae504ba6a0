/*
 * Collects Databricks Unity Catalog metadata through a REST client and turns it into source paths,
 * datasets and processes. Inventory walks catalogs, then schemas, then tables, pruning with the
 * filter at each level, and emits one catalog/schema/name path per kept table. Extraction parses
 * such a path back into an ItemRef, fetches that table, and emits a dataset with flattened columns
 * and keys. When lineage is enabled it also emits processes linking upstream tables (grouped per
 * job, or pooled when no job is known) and view dependencies to the table. Tables become internal
 * references through the reference factory, with the base URL's domain as host.
 */
package almero.connector.databricks.unitycatalog.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.db.DbEngine;
import almero.connector.commons.db.DbReferenceFactory;
import almero.connector.commons.db.DbTable;
import almero.connector.commons.log.LogUtils;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.DateUtil;
import almero.connector.commons.zeepath.ZeePathProcessor;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.databricks.commons.DatabricksFilter;
import almero.connector.databricks.commons.DatabricksMetadata;
import almero.connector.databricks.commons.client.DatabricksType;
import almero.connector.databricks.commons.client.Field;
import almero.connector.databricks.commons.client.ItemRef;
import almero.connector.databricks.commons.client.Table;
import almero.connector.databricks.commons.client.TableDependency;
import almero.connector.databricks.commons.client.ViewDependencies;
import almero.connector.databricks.commons.client.ViewDependency;
import almero.connector.databricks.commons.client.constraints.Constraint;
import almero.connector.databricks.commons.client.constraints.PrimaryKeyConstraint;
import almero.connector.databricks.commons.urlparsing.UrlProvider;
import almero.connector.databricks.unitycatalog.rest.client.DatabricksRestRestClient;
import almero.connector.databricks.unitycatalog.rest.client.model.fields.ArrayFieldType;
import almero.connector.databricks.unitycatalog.rest.client.model.fields.FieldType;
import almero.connector.databricks.unitycatalog.rest.client.model.fields.ImmutableJsonField;
import almero.connector.databricks.unitycatalog.rest.client.model.fields.JsonField;
import almero.connector.databricks.unitycatalog.rest.client.model.fields.MapFieldType;
import almero.connector.databricks.unitycatalog.rest.client.model.fields.StructFieldType;
import almero.connector.databricks.unitycatalog.rest.client.model.lineage.Job;
import almero.connector.databricks.unitycatalog.rest.client.model.lineage.JobInfo;
import almero.connector.databricks.unitycatalog.rest.client.model.lineage.JobLineage;
import almero.connector.databricks.unitycatalog.rest.client.model.lineage.LineageStream;
import almero.connector.databricks.unitycatalog.rest.client.model.lineage.TableLineage;
import almero.connector.filter.Filter;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.JDatasetCollect;
import almero.connector.jdk.LabeledUrl;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.libs.time.TimeKeeper;
import almero.connector.source.ForeignKey;
import almero.connector.source.InternItemReference;
import almero.connector.source.SourceField;
import almero.connector.source.SourceItem;
import almero.connector.source.SourcePath;
import almero.connector.source.SourceProcess;
import almero.connector.source.ZeePath;

/**
 * Unity Catalog Connector : connector used to retrieve metadata from Databricks Unity Catalog.
 */
public class DatabricksRestConnector extends JDatasetCollect {
    private static final SimpleLogger log = SimpleLogger.of(DatabricksRestConnector.class);
    private final DatabricksRestRestClient client;
    private final String connectionCode;
    private final Filter filter;
    /**
     * Gates all process (lineage) extraction in toSourceItems; datasets are emitted either way.
     */
    private final boolean isLineageEnabled;
    /**
     * Used twice: its domain is the host of every internal table reference, and it is the base for
     * job URLs.
     */
    private final String baseUrl;
    /**
     * Resolves DbTable descriptions into internal references for process inputs and outputs;
     * released in close together with the client.
     */
    private final DbReferenceFactory dbReferenceFactory;

    public DatabricksRestConnector(
            DatabricksRestRestClient client,
            String connectionCode,
            Filter filter,
            boolean isLineageEnabled,
            String baseUrl,
            DbReferenceFactory dbReferenceFactory) {
        this.client = client;
        this.connectionCode = connectionCode;
        this.filter = filter;
        this.isLineageEnabled = isLineageEnabled;
        this.baseUrl = baseUrl;
        this.dbReferenceFactory = dbReferenceFactory;
    }

    /**
     * Closes the client and the reference factory.
     */
    public void close() {
        // Try-with-resources closes the factory after client.close(), even when client.close()
        // throws; any exception from either is logged rather than rethrown.
        try (dbReferenceFactory) {
            client.close();
        } catch (Exception e) {
            log.entry("unity_catalog_connector_close_failed").with("connection_code", connectionCode).error(e);
        }
    }

    @Override
    public Iterator<SourcePath> doInventory() {
        // The inventory is built eagerly into a list, so every catalog, schema and table listing
        // call happens before the iterator is returned and the item count can be logged.
        TracingContext ctx = TracingContext.inventory(connectionCode);
        log.entry("unity_catalog_inventory_start").context(ctx).info();

        List<SourcePath> inventoryList = getAllSourcePaths(ctx);
        log.entry("unity_catalog_inventory_success").context(ctx)
                .with("nb_items", inventoryList.size()).info();
        return inventoryList.iterator();
    }

    private List<SourcePath> getAllSourcePaths(TracingContext ctx) {
        // Each path is built from the same ItemRef shape that doExtractItems parses back with
        // ItemRef::of, so both ends must stay in sync.
        return getAllTables(ctx).stream()
                .map(table -> ZeePaths.sourcePath(
                        ItemRef.builder()
                                .catalog(table.getCatalogName())
                                .schema(table.getSchemaName())
                                .name(table.getName())
                                .build()
                                .toZeePath()
                ))
                .collect(Collectors.toList());
    }

    private List<Table> getAllTables(TracingContext ctx) {
        // Reduced views of the filter are checked at catalog and schema level, so rejected
        // catalogs and schemas are never listed further; only tables are matched against the full
        // filter.
        Filter catalogFilter = filter.partial(DatabricksFilter.catalogKey);
        Filter schemaFilter = filter.partial(DatabricksFilter.catalogKey, DatabricksFilter.schemaKey);

        // Costs one schema-list call per kept catalog and one table-list call per kept schema.
        return client.getCatalogList(ctx).stream()
                .filter(catalog -> catalogFilter.matches(DatabricksFilter.filterCatalog(catalog.getName())))
                // get schemas
                .flatMap(catalog -> client.getSchemaList(ctx, catalog.getName()).stream())
                // filter schemas
                .filter(schema -> schemaFilter.matches(DatabricksFilter.filterSchema(schema.getCatalogName(), schema.getName())))
                // get tables
                .flatMap(schema -> client.getTableList(ctx, schema.getCatalogName(), schema.getName()).stream())
                // filter tables
                .filter(table -> filter.matches(DatabricksFilter.filterTable(table)))
                .collect(Collectors.toList());
    }

    @Override
    public Iterable<SourceItem> doExtractItems(ZeePath path) {

        TracingContext ctx = TracingContext.extractItem(connectionCode, path);

        // The path is parsed into an ItemRef and handed to extractItems; the empty-list default is
        // what the processor falls back to when it produces no result.
        ZeePathProcessor<ItemRef, List<SourceItem>> processor =
                ZeePathProcessor.<ItemRef, List<SourceItem>>builder("unity_catalog_extract_item")
                        .parser(ItemRef::of)
                        .processor(ref -> extractItems(ctx, ref))
                        .defaultResult(Collections::emptyList)
                        .build();

        return processor.process(ctx, path);
    }

    private List<SourceItem> extractItems(TracingContext ctx, ItemRef ref) {
        // A single-element stream around the fetched table; a null table still reaches
        // toSourceItems, which logs the failure and returns no items.
        return Stream.of(client.getTableInformation(ctx, ref))
                .flatMap(table -> toSourceItems(ctx, ref, table).stream())
                .collect(Collectors.toList());
    }

    private List<SourceItem> extractUpstreamJobs(TracingContext ctx, Table table) {
        // Views get their lineage from extractUpstreamViews instead, so they skip the lineage call
        // entirely.
        if (table.getViewDefinition() != null) {
            // views do not have related jobs
            return Collections.emptyList();
        }

        List<SourceItem> items = new ArrayList<>();
        TableLineage tableLineage = this.client.getTableUpstreamLineage(ctx, table.toItemRef());
        // A missing lineage response yields no processes rather than an error.
        if (tableLineage == null) {
            return List.of();
        }
        // add non job upstream lineage
        getNoJobUpstreamLineage(ctx, table, tableLineage).ifPresent(items::add);

        // add job upstream lineage separately
        items.addAll(getSourceItemsWithJob(ctx, table, tableLineage));

        return items;
    }

    @NotNull
    private List<SourceItem> getSourceItemsWithJob(TracingContext ctx, Table table, TableLineage tableLineage) {
        // Each job key maps to the upstream tables it reads, and each becomes its own process; a
        // job is dropped only if its table list is empty.
        Map<JobInfo, List<Table>> jobLineage = getJobLineage(tableLineage);
        List<SourceItem> jobItems = new ArrayList<>();
        for (Map.Entry<JobInfo, List<Table>> entry : jobLineage.entrySet()) {
            String jobId = entry.getKey().getJobId();
            List<Table> jobSourceTables = entry.getValue();
            Optional<SourceProcess> process = getSourceProcess(ctx, table, jobSourceTables, jobId);
            process.ifPresent(jobItems::add);
        }
        return jobItems;
    }

    private Optional<? extends SourceItem> getNoJobUpstreamLineage(TracingContext ctx, Table table, TableLineage tableLineage) {

        // Keeps upstream entries that carry valid table info but no job info; the filter
        // guarantees no null tables despite the annotation. All of them are pooled into one
        // process with a null job id.
        List<@Nullable Table> jobSourceTables = tableLineage.getUpstreamTables().stream()
                .filter(lineage -> lineage.getJobInfos() == null && lineage.getTableInfo() != null && lineage.getTableInfo().isValidTable())
                .map(LineageStream::getTableInfo)
                .collect(Collectors.toList());

        return getSourceProcess(ctx, table, jobSourceTables, null);
    }

    @NotNull
    private Optional<SourceProcess> getSourceProcess(TracingContext ctx, Table table, List<Table> jobSourceTables, @Nullable String jobId) {
        // The only empty outcome: no source tables means no process, so callers need not check the
        // list first.
        if (jobSourceTables.isEmpty()) {
            return Optional.empty();
        }

        // Get the imported table's reference
        InternItemReference importedTable = internItemRef(ctx, table);
        // An unresolved output reference becomes an empty output list rather than a list holding
        // null.
        List<InternItemReference> outputItemReference = importedTable != null ? List.of(importedTable) : List.of();

        // Get source tables' references
        List<InternItemReference> inputItemReference = jobSourceTables.stream()
                .map(sourceTable -> internItemRef(ctx, sourceTable))
                .collect(Collectors.toList());

        // Create process
        ItemRef itemRef = table.toItemRef();
        PropertyValueMap technicalMetaData = PropertyValueMap.create();
        final ZeePath zeePath;
        final String description;
        // Job processes get a fourth path segment equal to the job id, so one table with several
        // jobs yields distinct paths; for example table main.sales.orders with job 42 gives [main,
        // sales, orders, 42].
        if (jobId != null) {
            List<String> zeePathWithJob = List.of(itemRef.getCatalog(), itemRef.getSchema(), itemRef.getName(), jobId);
            zeePath = ZeePaths.zeePath(zeePathWithJob);
            // JOB_ID is recorded whether or not the job lookup succeeds; name, creation data and
            // description come only from a found job.
            @Nullable Job job = client.getJobInformation(ctx, jobId);
            technicalMetaData = technicalMetaData.put(DatabricksMetadata.JOB_ID, jobId);
            if (job != null) {
                technicalMetaData = technicalMetaData
                        .put(DatabricksMetadata.JOB_NAME, job.getSettings().getName())
                        .put(DatabricksMetadata.JOB_URL, formatJobUrl(job.getJobId(), job.getSettings().getName()))
                        .put(DatabricksMetadata.CREATED_AT, formatDate(ctx, job.getCreatedTime()))
                        .put(DatabricksMetadata.CREATED_BY, job.getCreatorName());
                description = job.getSettings().getDescription();
            } else {
                // Without job details the URL is still built from the id, labelled with a null
                // name.
                technicalMetaData = technicalMetaData.put(DatabricksMetadata.JOB_URL, formatJobUrl(jobId, null));
                description = null;
            }
        } else {
            // The fixed last segment keeps the single job-less process per table at a stable path,
            // e.g. [main, sales, orders, transformation]; its technical metadata stays empty.
            List<String> zeePathWithDefaultTransformation = List.of(itemRef.getCatalog(), itemRef.getSchema(), itemRef.getName(), "transformation");
            zeePath = ZeePaths.zeePath(zeePathWithDefaultTransformation);
            description = "Upstream table with no associated job";
        }
        // The process is named after the target table, its output is that table and its inputs are
        // the upstream tables; the update time is the collection time.
        SourceProcess process = ConnectorBuilders
                .sourceProcess("import "  + table.getName())
                .nativePath(zeePath.escapedValue())
                .itemReferenceIn(inputItemReference)
                .itemReferenceOut(outputItemReference)
                .description(description)
                .technicalMetadata(technicalMetaData)
                .updateTime(TimeKeeper.now())
                .build();
        return Optional.of(process);
    }

    private Map<JobInfo, List<Table>> getJobLineage(@NotNull TableLineage tableLineage) {
        // Entries with job info are expanded to one (job, table) pair per job and grouped by job;
        // e.g. table A with jobs j1 and j2 plus table B with job j1 gives j1 -> [A, B] and j2 ->
        // [A]. Grouping relies on JobInfo equality.
        return tableLineage.getUpstreamTables().stream()
                .filter(lineage -> lineage.getJobInfos() != null && lineage.getTableInfo() != null && lineage.getTableInfo().isValidTable())
                .flatMap(lineage -> lineage.getJobInfos().stream().map(jobInfo -> new JobLineage(jobInfo, lineage.getTableInfo())))
                .collect(Collectors.groupingBy(JobLineage::getJobInfo, Collectors.mapping(JobLineage::getTableInfo, Collectors.toList())));
    }

    private List<SourceItem> extractUpstreamViews(TracingContext ctx, Table table) {
        // A null table or missing dependency data yields an empty list; dependencies without a
        // table or without a full table name are dropped.
        List<TableDependency> tableDependencies = Optional.ofNullable(table)
                .map(Table::getViewDependencies)
                .map(ViewDependencies::getDependencies)
                .orElse(Collections.emptyList())
                .stream()
                .filter(d -> d.getTable() != null && d.getTable().getTableFullName() != null)
                .map(ViewDependency::getTable)
                .collect(Collectors.toList());

        if (tableDependencies.isEmpty()) {
            return List.of();
        }

        // List source table references
        List<InternItemReference> itemReferenceIn = tableDependencies.stream()
                .map(e -> internItemRef(ctx, e))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // Dependencies whose reference cannot be resolved are dropped; if none remain, no view
        // process is emitted.
        if (itemReferenceIn.isEmpty()) {
            return List.of();
        }

        // Build process
        InternItemReference itemReferenceOut = internItemRef(ctx, table);
        ItemRef itemRef = table.toItemRef();
        // The leading "view" segment keeps view process paths apart from the table-prefixed job
        // paths, e.g. [view, main, sales, v_orders].
        List<String> zeePath = List.of("view", itemRef.getCatalog(), itemRef.getSchema(), itemRef.getName());
        // The description carries the view's SQL definition.
        return List.of(ConnectorBuilders.sourceProcess("CREATEVIEW " + table.getName())
                .nativePath(ZeePaths.zeePath(zeePath).escapedValue())
                .itemReferenceIn(itemReferenceIn)
                .itemReferenceOut(itemReferenceOut != null ? List.of(itemReferenceOut) : List.of())
                .description(table.getViewDefinition())
                .updateTime(TimeKeeper.now())
                .build());
    }

    private InternItemReference internItemRef(TracingContext ctx, TableDependency table) {
        // Parses a dotted full table name (e.g. main.sales.orders) into a DbTable; a null
        // dependency, null name or unresolved reference all give null.
        return Optional.ofNullable(table)
                .map(TableDependency::getTableFullName)
                .map(tableName -> DbTable
                        .builder(DbEngine.DATABRICKS)
                        .host(UrlProvider.getDomain(baseUrl))
                        .parse(tableName)
                        .build())
                .map(dbTable -> dbReferenceFactory.itemReference(dbTable, true))
                .map(e -> {
                    // Logging happens inside the Optional chain, so it runs only for a resolved
                    // reference and passes it through unchanged.
                    log.entry("unity_catalog_intern_item_reference").context(ctx)
                            .more(LogUtils.logItemReference("reference", e))
                            .debug();
                    return e;
                })
                .orElse(null);
    }

    @Nullable
    private InternItemReference internItemRef(TracingContext ctx, Table table) {
        if (table == null) {
            return null;
        }
        DbTable dbTable = DbTable
                .builder(DbEngine.DATABRICKS)
                .host(UrlProvider.getDomain(baseUrl))
                .database(table.getCatalogName())
                .schema(table.getSchemaName())
                .table(table.getName())
                .build();

        InternItemReference reference = dbReferenceFactory.itemReference(dbTable, true);
        if (reference == null) {
            return null;
        }

        log.entry("unity_catalog_intern_item_reference").context(ctx)
                .more(LogUtils.logItemReference("reference", reference))
                .debug();
        return reference;
    }

    /**
     * Emits the dataset first and then, if lineage is enabled, job processes and view processes; a
     * null table is logged and yields an empty list.
     */
    public List<SourceItem> toSourceItems(final TracingContext ctx, final ItemRef itemRef, final Table table) {
        List<SourceItem> items = new ArrayList<>();
        if (table != null) {
            log.entry("unity_catalog_table_to_source_item").context(ctx).with("table", table).debug();

            // Dates are stored as formatted strings or null when unparsable; SQL_QUERY holds the
            // view definition, when there is one.
            PropertyValueMap technicalMetaData = PropertyValueMap.create()
                    .put(DatabricksMetadata.CATALOG_NAME, table.getCatalogName())
                    .put(DatabricksMetadata.SCHEMA_NAME, table.getSchemaName())
                    .put(DatabricksMetadata.METASTORE_ID, table.getMetastoreId())
                    .put(DatabricksMetadata.TABLE_ID, table.getTableId())
                    .put(DatabricksMetadata.TYPE, table.getTableType())
                    .put(DatabricksMetadata.DATA_SOURCE_FORMAT, table.getDatasourceFormat())
                    .put(DatabricksMetadata.STORAGE_LOCATION, table.getStorageLocation())
                    .put(DatabricksMetadata.CREATED_AT, formatDate(ctx, table.getCreatedAt()))
                    .put(DatabricksMetadata.CREATED_BY, table.getCreatedBy())
                    .put(DatabricksMetadata.UPDATED_AT, formatDate(ctx, table.getUpdatedAt()))
                    .put(DatabricksMetadata.UPDATED_BY, table.getUpdatedBy())
                    .put(DatabricksMetadata.SQL_QUERY, table.getViewDefinition());


            // The native path comes from the requested ItemRef rather than from the fetched
            // table's fields.
            items.add(ConnectorBuilders.sourceDataset(table.getName())
                    .nativePath(itemRef.toZeePath())
                    .fields(getSourceFields(ctx, table))
                    .description(table.getComment())
                    .technicalMetadata(technicalMetaData)
                    .updateTime(TimeKeeper.now())
                    .primaryKey(extractPrimaryKey(table))
                    .foreignKeys(extractForeignKeys(table))
                    .build());

            // build source processes
            if (isLineageEnabled) {
                // extract lineage from table to job (upstream)
                items.addAll(extractUpstreamJobs(ctx, table));

                // extract lineage from source tables to views (upstream) for views
                items.addAll(extractUpstreamViews(ctx, table));
            }

            return items;
        }
        log.entry("unity_catalog_convert_table_failed").context(ctx)
                .with("item_ref", itemRef)
                .error();
        return items;
    }

    /**
     * Concatenates the child columns of every primary-key constraint in constraint order; no
     * constraints gives an empty key.
     */
    private List<String> extractPrimaryKey(Table table) {
        List<Constraint> constraints = table.getTableConstraints();
        if (constraints == null) {
            return List.of();
        }

        return constraints
                .stream()
                .map(Constraint::getPrimaryKeyConstraint)
                .filter(Objects::nonNull)
                .map(PrimaryKeyConstraint::getChildColumns)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Each foreign-key constraint becomes one foreign key pointing at the parent table's native
     * path, with child columns as source fields and parent columns as target fields.
     */
    private List<ForeignKey> extractForeignKeys(Table table) {
        List<Constraint> constraints = table.getTableConstraints();
        if (constraints == null) {
            return List.of();
        }

        return constraints.stream()
                .map(Constraint::getForeignKeyConstraint)
                .filter(Objects::nonNull)
                .map(k -> ConnectorBuilders
                        .foreignKey(convertFullNameToNativePath(k.getParentTable()))
                        .name(k.getName())
                        .sourceFields(k.getChildColumns())
                        .targetFields(k.getParentColumns())
                        .build())
                .collect(Collectors.toList());
    }

    @NotNull
    public String convertFullNameToNativePath(String fullName) {
        return ZeePaths.nativePath(List.of(fullName.split("\\.")));
    }

    private List<SourceField> getSourceFields(final TracingContext ctx, final Table table) {
        List<Field> fields = table.getColumns();
        // A table with no columns skips schema extraction and its debug log.
        if (fields.isEmpty()) {
            return List.of();
        }
        List<SourceField> sourceFields = extractSchema(ctx, fields);
        log.entry("unity_catalog_extract_schema").context(ctx)
                .with("table_name", table.getName())
                .with("nb_fields", sourceFields.size())
                .debug();
        return sourceFields;
    }

    @Nullable
    private String formatDate(TracingContext ctx, String instantDate) {
        try {
            return DateUtil.display(Instant.ofEpochMilli(Long.parseLong(instantDate)));
        } catch (Exception e) {
            log.entry("unity_catalog_date_format_failed").context(ctx)
                    .with("instant_date", instantDate)
                    .error(e);
            return null;
        }
    }

    @NotNull
    private LabeledUrl formatJobUrl(String jobId, String jobName) {
        String jobUrl = UrlProvider.constructJobUrl(baseUrl, jobId);
        if (jobUrl == null) {
            return new LabeledUrl(null, jobName);
        } else {
            return new LabeledUrl(URI.create(jobUrl), jobName);
        }
    }

    private List<SourceField> extractSchema(
            final TracingContext ctx,
            final List<Field> fields) {
        // One counter is shared by all columns and their nested fields, so nativeIndex numbers
        // fields in depth-first emission order; e.g. id INT, addr STRUCT<city, zip> gives id 0,
        // addr 1, addr.city 2, addr.zip 3. The AtomicInteger is a mutable holder usable inside
        // lambdas.
        final AtomicInteger index = new AtomicInteger();

        // extract fields (if field is a struct)
        return fields
                .stream()
                .map(field -> toJsonField(ctx, field))
                .flatMap(field -> extractField(ctx, field, index).stream())
                .collect(Collectors.toList());
    }

    /**
     * Emits the field itself before its descendants, so a parent always takes a lower index than
     * its children.
     */
    private List<SourceField> extractField(
            final TracingContext ctx,
            final JsonField field,
            final AtomicInteger index) {
        // A null field comes from a type JSON that failed to parse; it is skipped, so that column
        // is missing from the schema.
        if (field == null) {
            return List.of();
        }

        // extract the field itself, then for complex types its children (array element, map key and value, struct fields)
        final SourceField sourceField = createSourceField(field, index);
        // Struct, map and array fields are emitted as columns and then expanded; scalar fields
        // stop here.
        if (isComplexType(field.getType().getType())) {
            // This field is both a column and can also have children
            List<SourceField> allFields = new ArrayList<>();
            allFields.add(sourceField);
            allFields.addAll(getChildrenFields(ctx, field, index));
            return allFields;
        }
        return List.of(sourceField);
    }

    private JsonField toJsonField(TracingContext ctx, Field field) {
        try {
            // Each column's type JSON is deserialized into a JsonField tree that holds nested
            // array, map and struct types; a fresh ObjectMapper is created for every column.
            final JsonField jsonField = new ObjectMapper().readValue(field.getTypeJson(), JsonField.class);
            log.entry("unity_catalog_read_json_field_success").context(ctx)
                    .with("field_name", jsonField.getName())
                    .with("field_type", jsonField.getType())
                    .debug();
            return jsonField;
        } catch (JsonProcessingException e) {
            log.entry("unity_catalog_read_json_field_failed").context(ctx)
                    .with("field_name", field.getName())
                    .with("field_json", field.getTypeJson())
                    .error(e);
            return null;
        }
    }

    /**
     * Descends through array, map and struct types, emitting nested fields as it goes; each
     * createSourceField call consumes the next index.
     */
    private List<SourceField> getChildrenFields(
            final TracingContext ctx,
            final JsonField field,
            final AtomicInteger index
    ) {
        log.entry("unity_catalog_read_children_fields").context(ctx)
                .with("field_name", field.getName())
                .with("field_type", field.getType())
                .debug();
        final List<SourceField> result = new ArrayList<>();
        final FieldType dataType = field.getType();

        // read the children of the array's element type
        if (dataType instanceof ArrayFieldType) {
            ArrayFieldType arrayType = ((ArrayFieldType)dataType);
            JsonField arrayField = ImmutableJsonField.copyOf(field).withType(arrayType.getElementType());
            result.addAll(getChildrenFields(ctx, arrayField, index));
        }

        // create a new field for the key and value of the map
        if (dataType instanceof MapFieldType) {
            MapFieldType mapType = (MapFieldType) dataType;
            // The map key becomes a non-nullable field named after the map with a [key] suffix;
            // only the key itself is emitted, never its nested fields.
            JsonField keyField = ImmutableJsonField.copyOf(field)
                    .withName(field.getName() + "[key]")
                    .withNullable(false)
                    .withType(mapType.getKeyType());

            SourceField sourceKeyField = createSourceField(keyField, index);
            result.add(sourceKeyField);
            // The value field takes its nullability from the map's value-contains-null flag and
            // goes through extractField, so complex values expand; e.g. m MAP<STRING, STRUCT<a>>
            // gives m, m[key], m[value], m[value].a.
            JsonField valueField = ImmutableJsonField.copyOf(field)
                    .withName(field.getName() + "[value]")
                    .withNullable(mapType.isValueContainsNull())
                    .withComment(mapType.getDescription())
                    .withType(mapType.getValueType());

            // get all nested fields if value is a complex type
            final List<SourceField> extractedFields = extractField(ctx, valueField, index);
            if (!extractedFields.isEmpty()) {
                result.addAll(extractedFields);
            }
        }

        // get all nested fields of the struct
        if (dataType instanceof StructFieldType) {
            StructFieldType structType = (StructFieldType) dataType;
            final @Nullable List<JsonField> fields = structType.getFields();

            // Subfield names are qualified with the full parent name, so nesting depth shows up as
            // dotted paths; a null or empty field list adds nothing.
            if (fields != null && !fields.isEmpty()) {
                fields.forEach(subField -> {
                    final JsonField subJsonField = ImmutableJsonField.builder()
                            .name(field.getName() + "." + subField.getName())
                            .type(subField.getType())
                            .comment(subField.getComment())
                            .nullable(subField.isNullable())
                            .build();
                    result.addAll(extractField(ctx, subJsonField, index));
                });
            }
        }
        return result;
    }

    /**
     * Array fields are described by their element type's data type and by the array type's
     * description rather than the field comment; the native type and nullability still come from
     * the field.
     */
    private SourceField createSourceField(JsonField field, AtomicInteger index) {
        FieldType fieldType = field.getType();
        if (fieldType instanceof ArrayFieldType) {
            final ArrayFieldType arrayFieldType = (ArrayFieldType) fieldType;
            return ConnectorBuilders.sourceField(field.getName())
                    .key(field.getName())
                    .nativeIndex(index.getAndIncrement())
                    .nativeType(arrayFieldType.getNativeType())
                    .dataType(DatabricksType.jDataType(arrayFieldType.getElementType().getType()))
                    .description(arrayFieldType.getDescription())
                    .multivalued(isMultivaluedType(field.getType()))
                    .nullable(field.isNullable())
                    .build();
        }
        return ConnectorBuilders
                .sourceField(field.getName())
                .key(field.getName())
                .nativeIndex(index.getAndIncrement())
                .nativeType(field.getType().getNativeType())
                .dataType(DatabricksType.jDataType(field.getType().getType()))
                .description(field.getComment())
                .multivalued(isMultivaluedType(field.getType()))
                .nullable(field.isNullable())
                .build();
    }

    /**
     * Lowercases with Locale.US so names compare the same under any default locale; STRUCT, Map
     * and array all count as complex.
     */
    private boolean isComplexType(final String typeName) {
        final String lowerTypeName = typeName.toLowerCase(Locale.US);
        return "struct".equals(lowerTypeName) ||
                "map".equals(lowerTypeName) ||
                "array".equals(lowerTypeName);
    }

    /**
     * Arrays and maps count as multivalued; structs are complex but single-valued.
     */
    private boolean isMultivaluedType(FieldType type) {
        return type instanceof ArrayFieldType || type instanceof MapFieldType;
    }
}
