package almero.connector.databricks.unitycatalog.jdbc;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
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

import scala.Option;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.DateUtil;
import almero.connector.commons.util.FingerprintUtil;
import almero.connector.commons.util.StringUtil;
import almero.connector.commons.zeepath.ZeePathProcessor;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.databricks.commons.DatabricksFilter;
import almero.connector.databricks.commons.DatabricksMetadata;
import almero.connector.databricks.commons.client.DatabricksType;
import almero.connector.databricks.commons.client.Field;
import almero.connector.databricks.commons.client.ItemRef;
import almero.connector.databricks.unitycatalog.jdbc.client.DatabricksJdbcClient;
import almero.connector.databricks.unitycatalog.jdbc.client.Table;
import almero.connector.databricks.unitycatalog.jdbc.client.TableColumn;
import almero.connector.databricks.unitycatalog.jdbc.client.TableForeignKey;
import almero.connector.databricks.unitycatalog.jdbc.client.TableMetadata;
import almero.connector.databricks.unitycatalog.jdbc.client.TableSourceLineage;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.IteratorAccumulatorJavaAdaptor;
import almero.connector.jdk.JDataType;
import almero.connector.jdk.JDatasetWithAnalyzeSamplingFromIteratorAndSampleCollect;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.jdk.TagValue;
import almero.connector.libs.time.TimeKeeper;
import almero.connector.sample.DataSample;
import almero.connector.sample.DataSampleBuilder;
import almero.connector.sample.SampleCellValue;
import almero.connector.sample.SampleField;
import almero.connector.source.ForeignKey;
import almero.connector.source.InternItemReference;
import almero.connector.source.PropertyValues;
import almero.connector.source.SourceField;
import almero.connector.source.SourceItem;
import almero.connector.source.SourceItemName;
import almero.connector.source.SourcePath;
import almero.connector.source.SourceProcess;
import almero.connector.source.ZeePath;

/**
 *  {@code DatabricksJdbcConnector} is a dataset connector for Databricks Unity Catalog.
 *  This connector is designed to interact with Databricks using JDBC and manage data inventory, schemas, and samples through the Databricks platform.
 *  The class integrates various functionalities, including schema extraction, data retrieval, and fingerprinting,
 *  using a {@code DatabricksJdbcClient} to manage connections and operations.
 */
public class DatabricksJdbcConnector extends JDatasetWithAnalyzeSamplingFromIteratorAndSampleCollect {
    // Logger instance from Almero library
    private static final SimpleLogger log = SimpleLogger.of(DatabricksJdbcConnector.class);
    private final DatabricksJdbcClient client;
    private final String connectionCode;
    private final DatabricksJdbcConnectorSettings databricksJdbcConnectorSettings;

    /**
     * {@code DatabricksJdbcConnector} constructor
     * @param client {@code DatabricksJdbcClient} injected implementation for connecting to Databricks.
     * @param connectionCode {@code String} instance that represents the unique connection code for the connection
     * @param databricksJdbcConnectorSettings the connector settings (filter, lineage, fingerprint).
     */
    public DatabricksJdbcConnector(DatabricksJdbcClient client, String connectionCode, DatabricksJdbcConnectorSettings databricksJdbcConnectorSettings) {
        this.client = client;
        this.connectionCode = connectionCode;
        this.databricksJdbcConnectorSettings=databricksJdbcConnectorSettings;
    }

    @Override
    public void close() {
        try {
            // A failure to close the client is only logged, so closing the connector never throws.
            client.close();
        } catch (Exception e) {
            log.entry("databricks_unity_catalog_jdbc_connector_close_failed")
                    .with("connection_code", connectionCode)
                    .error(e);
        }
    }

    @Override
    public Iterator<SourcePath> doInventory() {
        TracingContext ctx = TracingContext.inventory(connectionCode);
        log.entry("databricks_unity_catalog_jdbc_inventory_start")
                .context(ctx)
                .info();

        // The list is built in full, not streamed, so its size can be logged before the iterator
        // is returned. Tables rejected by the configured filter never reach the inventory.
        final List<SourcePath> inventoryList = client.executeListTables(ctx).stream()
                .filter(table -> databricksJdbcConnectorSettings.filter.matches(DatabricksFilter.filterItemRef(table)))
                .map(table -> ZeePaths.sourcePath(table.toZeePath())).collect(Collectors.toList());

        log.entry("databricks_unity_catalog_jdbc_inventory_success")
                .context(ctx)
                .with("nb_items", inventoryList.size())
                .info();
        return inventoryList.iterator();
    }


    @Override
    public Iterable<SourceItem> doExtractItems(ZeePath path) {
        final TracingContext ctx = TracingContext.extractItem(connectionCode, path);
        // Each path is parsed into an ItemRef before extraction, and the default result is an
        // empty list, so callers get no items rather than null.
        final ZeePathProcessor<ItemRef, List<SourceItem>> processor = ZeePathProcessor.<ItemRef, List<SourceItem>>builder("databricks_unity_catalog_jdbc_extract_item").parser(ItemRef::of)
                .processor(ref -> extractItem(ctx, ref))
                .defaultResult(Collections::emptyList).build();

        return processor.process(ctx, path);
    }

    /**
     * Retrieves the {@code Table} instance with its {@code metadata} & {@code columns} & {@code primary keys} & {@code foreign keys},
     * corresponding to a provided {@code ItemRef}.
     * And converts it to a {@code List} of {@code SourceItem}
     *
     * @param ctx used to provide context for logging.
     * @param ref the {@code ItemRef} for which metadata is required.
     * @return a list with the dataset {@code SourceItem}, followed by the upstream lineage processes when lineage is enabled.
     */
    private List<SourceItem> extractItem(TracingContext ctx, ItemRef ref) {
        // Retrieve the table metadata using the client
        TableMetadata metadata = client.getTableInformation(ctx, ref);
        List<TableColumn> columns = client.getTableColumns(ctx, ref);
        List<String> primaryKeys = client.getTablePrimaryKeys(ctx, ref);
        List<TableForeignKey> foreignKeys = client.getTableForeignKeys(ctx, ref);

        log.entry("databricks_unity_catalog_jdbc_retrieve_table_metadata")
                .context(ctx)
                .with("item_reference", ref)
                .with("table_metadata", metadata)
                .with("table_columns", columns)
                .with("table_primary_keys", primaryKeys)
                .with("table_foreign_keys", foreignKeys)
                .debug();

        final Table table = Table.builder()
                .catalog(ref.getCatalog())
                .schema(ref.getSchema())
                .name(ref.getName())
                .metadata(client.getTableInformation(ctx, ref))
                .columns(client.getTableColumns(ctx, ref))
                .primaryKeys(client.getTablePrimaryKeys(ctx, ref))
                .foreignKeys(client.getTableForeignKeys(ctx, ref))
                .build();

        log.entry("databricks_unity_catalog_jdbc_table_to_source_item")
                .context(ctx)
                .with("table", table)
                .debug();

        // The dataset item always comes first, and any lineage process follows it. Lineage is
        // fetched only when it is enabled in the settings.
        final List<SourceItem> sourceItems = new ArrayList<>();
        sourceItems.add(tableToSourceItem(ctx, ref, table));
        if (databricksJdbcConnectorSettings.isLineageEnabled) {
            sourceItems.addAll(extractUpstreamLineage(ctx, ref));
        }
        return sourceItems;

    }

    /**
     * Converts a database metadata {@code Table} comprising of a {@code metadata} & {@code columns} & {@code primary keys} & {@code foreign keys},
     * to a {@code SourceItem}
     *
     * @param ctx used to provide context for logging.
     * @param itemRef the reference of the table.
     * @param table the {@code Table} to convert.
     * @return the dataset {@code SourceItem} of the table.
     */
    private SourceItem tableToSourceItem(TracingContext ctx, ItemRef itemRef, Table table) {
        // These properties hold only the catalog and schema. When metadata is present, the full
        // set below replaces them, so a table without metadata still carries its location.
        PropertyValues properties = PropertyValueMap.create()
                .put(DatabricksMetadata.CATALOG_NAME, table.getCatalog())
                .put(DatabricksMetadata.SCHEMA_NAME, table.getSchema())
                .toPropertyValues();
        String tableDescription = null;
        TableMetadata metadata = table.getMetadata();
        if (metadata != null) {
            tableDescription = metadata.getComment();
            // The dialect tag is set only when view text exists, so plain tables get no SQL
            // dialect property.
            properties = PropertyValueMap.create()
                    .put(DatabricksMetadata.CATALOG_NAME, table.getCatalog())
                    .put(DatabricksMetadata.SCHEMA_NAME, table.getSchema())
                    .put(DatabricksMetadata.TYPE, metadata.getType())
                    .put(DatabricksMetadata.DATA_SOURCE_FORMAT, metadata.getDataSourceFormat())
                    .put(DatabricksMetadata.STORAGE_LOCATION, metadata.getStoragePath())
                    .put(DatabricksMetadata.CREATED_AT, metadata.getCreatedTime())
                    .put(DatabricksMetadata.CREATED_BY, metadata.getCreatedBy())
                    .put(DatabricksMetadata.UPDATED_AT, metadata.getUpdatedTime())
                    .put(DatabricksMetadata.UPDATED_BY, metadata.getUpdatedBy())
                    .put(DatabricksMetadata.OWNER, metadata.getOwner())
                    .put(DatabricksMetadata.SQL_QUERY, metadata.getViewText())
                    .put(DatabricksMetadata.SQL_QUERY_DIALECT, metadata.getViewText() != null ? List.of(new TagValue("databricks")) : null)
                    .toPropertyValues();
        } else {
            // Without metadata the description stays null and only the catalog and schema
            // properties are published. The dataset is still built.
            log.entry("databricks_unity_catalog_jdbc_no_metadata_found_for_table")
                    .context(ctx)
                    .with("item_ref", itemRef)
                    .warn();
        }

        return ConnectorBuilders.sourceDataset(table.getName())
                .nativePath(ZeePaths.nativePath(List.of(table.getCatalog(), table.getSchema(), table.getName())))
                .fields(convertColumns(table.getColumns()))
                .description(tableDescription)
                .primaryKey(table.getPrimaryKeys())
                .foreignKeys(convertForeignKeys(table.getForeignKeys(), itemRef))
                .technicalMetadata(properties)
                .build();
    }

    /**
     * Extracts the upstream lineage of a database table by fetching, through {@code client.getTableLineage()},
     * the list of tables the specified table imports data from.
     * <p>
     * When such tables exist, a single {@link SourceProcess} named {@code IMPORT <table name>} is built,
     * with every source table as input and the specified table as output.
     *
     * @param tracingContext A {@link TracingContext} object used to provide context for logging.
     * @param itemRef The {@link ItemRef} representing the target database table.
     * @return A list containing the import {@link SourceProcess}, or an empty list if the table has no upstream lineage.
     */
    private List<SourceProcess> extractUpstreamLineage(TracingContext tracingContext, ItemRef itemRef) {
        final List<TableSourceLineage> tableSourceLineages = client.getTableLineage(tracingContext, itemRef);

        // When the table has no upstream sources, no process is emitted at all, not even an empty
        // one.
        if (tableSourceLineages.isEmpty()) {
            log.entry("databricks_unity_catalog_jdbc_extract_upstream_imports_empty")
                    .context(tracingContext)
                    .with("item_ref", itemRef)
                    .debug();
            return Collections.emptyList();
        }
        final InternItemReference internItemReferenceOut = new InternItemReference(itemRef.toZeePath(),
                Option.apply(connectionCode));

        // Every source table is referenced with this connector's connection code. Each input is
        // therefore resolved as an item of the same connection.
        final List<InternItemReference> internItemReferenceIn = tableSourceLineages
                .stream()
                .map(tableSourceLineage -> new InternItemReference(ZeePaths.zeePath(List.of(tableSourceLineage.getSourceTableCatalog(), tableSourceLineage.getSourceTableSchema(), tableSourceLineage.getSourceTableName())),
                        Option.apply(connectionCode)))
                .collect(Collectors.toList());


        // The process path is the table path with "transformation" put in front. For catalog c,
        // schema s and table t this gives [transformation, c, s, t]. That keeps the process path
        // apart from the dataset path [c, s, t].
        final ZeePath importZeePath = ZeePaths.zeePath(Stream.of(List.of("transformation"), itemRef.toZeePath().partsAsStringJavaList())
                .flatMap(Collection::stream)
                .collect(Collectors.toList())
        );

        // One process covers all sources of the table. Its update time is the extraction time, not
        // a time reported by Databricks.
        final SourceProcess sourceProcess = ConnectorBuilders.sourceProcess("IMPORT " + itemRef.getName())
                .nativePath(importZeePath.escapedValue())
                .itemReferenceIn(internItemReferenceIn)
                .itemReferenceOut(List.of(internItemReferenceOut))
                .updateTime(TimeKeeper.now())
                .build();

        return Collections.singletonList(sourceProcess);
    }

    /**
     * Converts a list of {@link TableForeignKey} instances to a list of {@link ForeignKey}.
     *
     *
     * @param foreignKeys the list of {@link TableForeignKey} instance to convert.
     * @param itemRef the reference of the table.
     * @return the converted list of {@link ForeignKey} instance.
     */
    private List<ForeignKey> convertForeignKeys(List<TableForeignKey> foreignKeys, ItemRef itemRef) {

        // Rows are grouped by key name, so the rows of a key over several columns become one
        // foreign key. The first row of each group supplies the native path and the name. A key over
        // n columns gives n x n rows (every source with every target column), so each column is
        // kept once, in the order of its first row within the group.
        return foreignKeys.stream()
                .collect(Collectors.groupingBy(TableForeignKey::getName))
                .values().stream()
                .map(fkList -> ConnectorBuilders.foreignKey(fkList.get(0).nativePath())
                        .name(fkList.get(0).getName())
                        .sourceFields(fkList.stream().map(TableForeignKey::getSourceColumn).distinct().collect(Collectors.toList())) // foreign key
                        .targetFields(fkList.stream().map(TableForeignKey::getTargetColumn).distinct().collect(Collectors.toList())) // Primary key
                        .build())
                .collect(Collectors.toList());
    }



    /**
     *  Convert databricks SQL {@link TableColumn} instances to {@code SourceField} instances then returns them as a
     *  {@code List<SourceField>}.
     *
     *
     * @param columns a {@code List} of {@link TableColumn} to convert.
     * @return {@code List<SourceField>} instances from this {@link TableColumn} instances.
     */
    @NotNull
    private static List<SourceField> convertColumns(List<TableColumn> columns) {
        // The counter is a mutable holder so the lambda can increment it. The filter runs before
        // the index is taken, so skipped columns leave no gaps. For columns "", "a" and "b", the
        // index of a is 0 and the index of b is 1.
        AtomicInteger index = new AtomicInteger();
        return columns.stream()
                .filter(field -> StringUtil.nonEmpty(field.getName()))
                .map(field -> ConnectorBuilders.sourceField(field.getName())
                        .key(field.getName())
                        .nativeIndex(index.getAndIncrement())
                        .nativeType(field.getType())
                        .dataType(DatabricksType.jDataType(field.getType()))
                        .description(field.getComment())
                        .nullable(field.isNullable())
                        .build()
                ).collect(Collectors.toList());
    }

    /**
     * Convert table metadata and column details to Almero supported format
     *
     * @param ctx used to provide context for logging.
     * @param itemRef the reference of the table.
     * @param table a {@code Table} containing the table metadata and it's columns.
     * @return a {@code List<SourceItem>} containing converted metadata.
     */
    public List<SourceItem> convertMetadata(TracingContext ctx, ItemRef itemRef, almero.connector.databricks.commons.client.Table table) {
        // A null table is logged as an error and yields an empty list rather than an exception.
        if (table != null) {
            log.entry("databricks_unity_catalog_jdbc_table_to_source_item")
                    .context(ctx)
                    .with("table", table)
                    .debug();

            final List<SourceField> sourceFields = this.getSourceFields(table.getColumns());

            final PropertyValueMap technicalMetaData = PropertyValueMap.create()
                    .put(DatabricksMetadata.CATALOG_NAME, table.getCatalogName())
                    .put(DatabricksMetadata.SCHEMA_NAME, table.getSchemaName())
                    .put(DatabricksMetadata.TYPE, table.getTableType())
                    .put(DatabricksMetadata.DATA_SOURCE_FORMAT, table.getDatasourceFormat())
                    .put(DatabricksMetadata.STORAGE_LOCATION, table.getStorageLocation())
                    .put(DatabricksMetadata.CREATED_AT, formatDate(ctx, table.getCreatedAt()))
                    .put(DatabricksMetadata.CREATED_BY, table.getCreatedBy())
                    .put(DatabricksMetadata.PARTITIONED_BY, table.getPartitionedBy());

            return List.of(ConnectorBuilders.sourceDataset(table.getName())
                    .nativePath(itemRef.toZeePath())
                    .fields(sourceFields)
                    .description(table.getComment())
                    .technicalMetadata(technicalMetaData)
                    .updateTime(TimeKeeper.now())
                    .build());
        }
        else {
            log.entry("databricks_unity_catalog_jdbc_table_failed")
                    .context(ctx)
                    .with("item_ref", itemRef)
                    .error();
            return List.of();
        }
    }

    /**
     * Converts a {@code List} of {@code Field} to {@code SourceField} instances.
     *
     * @param fields a {@code List} of {@link Field} to convert.
     * @return {@code List<SourceField>} instances from this {@link Field} instances.
     */
    private List<SourceField> getSourceFields(List<Field> fields) {
        // Null and empty inputs both give an empty list.
        if (fields == null || fields.isEmpty()){
            return List.of();
        }
        // Here the native index is the position reported for the field, not a running counter. A
        // field is marked multivalued only when its type maps to Struct.
        return fields.stream()
                .filter(field ->
                        Objects.nonNull(field)
                        && !field.getName().isEmpty()
                        && !field.getTypeName().isEmpty()
                )
                .map(field -> ConnectorBuilders.sourceField(field.getName())
                        .key(field.getName())
                        .nativeIndex(field.getPosition())
                        .nativeType(field.getTypeName())
                        .dataType(DatabricksType.jDataType(field.getTypeName()))
                        .description(field.getComment())
                        .multivalued(DatabricksType.jDataType(field.getTypeName()).equals(JDataType.Struct))
                        .build()
                ).collect(Collectors.toList());
    }

    /**
     * Parses a date string such as "Wed Jul 17 09:45:55 UTC 2024" and formats it for display.
     *
     * @param ctx used to provide context for logging.
     * @param date the date string to format.
     * @return the formatted date string, or null if the input string is null or cannot be parsed.
     */
    @Nullable
    private String formatDate(TracingContext ctx, String date) {
        // A null input returns null without logging. Only parse failures are logged.
        if (date == null) return null;
        try {
            // Input date format
            SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
            return DateUtil.display(sdf.parse(date).toInstant());
        } catch (Exception e) {
            log.entry("databricks_unity_catalog_jdbc_date_parsing_failed")
                    .context(ctx)
                    .with("date", date)
                    .warn(e);
            // On a parse failure the property is left out rather than aborting the item.
            return null;
        }
    }

    /**
     * Samples data from a dataset identified by a {@linkplain ZeePath} and returns it in an {@linkplain Optional}.
     * On failure the function should return an empty {@linkplain Optional}.
     * <p>
     * The result DataSample should:
     *  <ul>
     *   <li> Contain the dataset meta data (field names and type).</li>
     *   <li> Contain the dataset sample.</li>
     * </ul>
     *
     * @param path The path of the dataset.
     * @param sampleSize The maximum number of row to extract.
     */
    @Override
    public Optional<DataSample> sampleData(ZeePath path, int sampleSize) {
        try {
            TracingContext ctx = TracingContext.dataSampling(connectionCode, path);
            final ItemRef ref = ItemRef.of(path);
            List<TableColumn> tableColumns = client.getTableColumns(ctx, ref);
            // The sample fields come from the same column list that is passed to selectData. Each
            // row's cells must follow that column order to line up with the fields.
            final DataSampleBuilder builder = DataSampleBuilder.of(
                    tableColumns.stream()
                            .map(column ->  new SampleField(column.getName(), DatabricksType.sampleFieldType(column.getType())))
                            .collect(Collectors.toList()));

            List<List<SampleCellValue>> data = client.selectData(ctx, ref, tableColumns, sampleSize);

            for (List<SampleCellValue> row : data) {
                // A record is started before its cells are added. An empty result still yields a
                // sample with fields and no rows.
                builder.newRecord();
                for (SampleCellValue cell : row) {
                    builder.newCell(cell);
                }
            }
            // Any failure, including in column lookup, gives an empty Optional instead of an
            // exception.
            return Optional.of(builder.build());
        } catch (Exception e) {
            log.entry("databricks_unity_catalog_jdbc_data_sampling_failed")
                    .with("path", path)
                    .with("sample_size", sampleSize)
                    .error(e);
            return Optional.empty();
        }
    }

    /**
     * Compute fingerprint for a dataset.
     *
     * @param path          The path of the dataset.
     * @param technicalNames The list of the only fields to fingerprint.
     * @param resultSetAccumulatorJavaAdaptor Data accumulator to pass data to for fingerprinting.
     */
    @Override
    public void doAccumulateIterator(ZeePath path, List<String> technicalNames, IteratorAccumulatorJavaAdaptor resultSetAccumulatorJavaAdaptor) {
        try {
            TracingContext ctx = TracingContext.fingerprint(connectionCode, path, technicalNames);
            final ItemRef ref = ItemRef.of(path);
            log.entry("databricks_unity_catalog_jdbc_fingerprint_start")
                    .with("path", path)
                    .with("technical_names", technicalNames)
                    .context(ctx)
                    .info();

            // init() is called before any row is read. end() is reached only after every row has
            // been passed on. On an exception the failure is only logged.
            resultSetAccumulatorJavaAdaptor.init();

            // Only the requested columns are fetched. Names in technicalNames that match no column
            // are ignored.
            List<TableColumn> columns = client.getTableColumns(ctx, ref)
                    .stream()
                    .filter(column -> technicalNames.contains(column.getName()))
                    .collect(Collectors.toList());

            long rowCount = client.getRowCount(ctx, ref);

            // The percentage is the share of the table's rows that the configured maximum number
            // of rows represents. intValue() drops the fraction, so 12.7 becomes 12.
            BigDecimal randomRowsPercentage = FingerprintUtil.percentageOfRows((long) databricksJdbcConnectorSettings.fingerprintMaxRows, rowCount);
            List<Map<String, Object>> randomRows = client.getRandomRows(ctx, ref, columns, randomRowsPercentage.intValue());
            for (Map<String, Object> randomRow : randomRows) {
                resultSetAccumulatorJavaAdaptor.readRow(randomRow);
            }
            resultSetAccumulatorJavaAdaptor.end();

            log.entry("databricks_unity_catalog_jdbc_fingerprint_success")
                    .with("path", path)
                    .with("technical_names", technicalNames)
                    .context(ctx)
                    .info();
        } catch (Exception e) {
            log.entry("databricks_unity_catalog_jdbc_fingerprint_failed")
                    .with("path", path)
                    .with("technical_names", technicalNames)
                    .error(e);
        }

    }

    /**
     * Estimates the number of items in a dataset from the dataset path, or 0L if
     * not able to get an estimation.
     *
     * @param zeePath The data path of the dataset.
     */
    @Override
    public long doEstimateCount(ZeePath zeePath) {
        try {
            TracingContext ctx = TracingContext.estimateCount(connectionCode, zeePath);
            log.entry("databricks_unity_catalog_jdbc_estimate_count_start")
                    .with("zee_path", zeePath)
                    .info();

            final ItemRef ref = ItemRef.of(zeePath);

            // The returned value is the row count reported by the client.
            long rowCount = client.getRowCount(ctx, ref);

            log.entry("databricks_unity_catalog_jdbc_estimate_count_success")
                    .with("zee_path", zeePath)
                    .with("row_count", rowCount)
                    .context(ctx)
                    .info();
            return rowCount;
        } catch (Exception e) {
            log.entry("databricks_unity_catalog_jdbc_estimate_count_failed")
                    .with("zee_path", zeePath)
                    .error(e);
            // A return of 0 can mean either an empty table or a failed lookup. The difference
            // shows only in the error log.
            return 0L;
        }

    }

    /**
     * Validates the existence of a list of fields for a given {@code ZeePath} and maps
     * the fields to their corresponding {@code JDataType} based on their native types.
     *
     * <p>This method performs the following steps:
     * <ul>
     *     <li>Logs the start of the resolution process.</li>
     *     <li>Converts the provided {@code ZeePath} to an {@code ItemRef}.</li>
     *     <li>Fetches table columns associated with the {@code ItemRef}.</li>
     *     <li>Filters the columns to include only those matching the provided technical names.</li>
     *     <li>Maps each field's native type to a {@code JDataType} using {@link DatabricksType#jDataType(String)}.</li>
     *     <li>Collects and merges the resolved fields into a map keyed by {@code JDataType}.</li>
     *     <li>Logs success or failure of the operation.</li>
     * </ul>
     *
     * @param zeePath the {@code ZeePath} identifying the table and schema.
     * @param technicalNames the list of technical names of the fields to validate.
     * @return a map where the keys are {@code JDataType} and the values are lists of resolved
     *         {@code SourceItemName}. If an error occurs, an empty map is returned.
     */
    @Override
    public Map<JDataType, List<SourceItemName>> doResolveExistingFieldAndType(ZeePath zeePath, List<String> technicalNames) {
        try {
            TracingContext ctx = TracingContext.checkFieldAndType(connectionCode, zeePath, technicalNames);
            log.entry("databricks_unity_catalog_jdbc_resolve_existing_field_and_type_start")
                    .with("zee_path", zeePath)
                    .with("technical_names", technicalNames)
                    .info();

            final ItemRef ref = ItemRef.of(zeePath);

            // Several columns can share one data type. The merge function joins their name lists,
            // because without it toMap would throw IllegalStateException on the duplicate key. For
            // example, INT columns a and b give INT mapped to [a, b]. Requested names that match
            // no column are simply absent from the map.
            Map<JDataType, List<SourceItemName>> collect = client.getTableColumns(ctx, ref).stream()
                    .filter(column -> technicalNames.contains(column.getName()))
                    .collect(Collectors.toMap(
                            field -> DatabricksType.jDataType(field.getType()),
                            field -> List.of(SourceItemName.apply(field.getName())),
                            (l1, l2) -> Stream.concat(l1.stream(), l2.stream())
                                    .collect(Collectors.toList())
                    ));

            log.entry("databricks_unity_catalog_jdbc_resolve_existing_field_and_type_success")
                    .with("zee_path", zeePath)
                    .with("technical_names", technicalNames)
                    .with("resolved_fields", collect)
                    .context(ctx)
                    .info();

            return collect;
        } catch (Exception e) {
            log.entry("databricks_unity_catalog_jdbc_resolve_existing_field_and_type_failed")
                    .with("zee_path", zeePath)
                    .with("technical_names", technicalNames)
                    .error(e);
            // Any failure yields an empty map, which reads the same as no requested field
            // existing.
            return Map.of();
        }
    }
}
