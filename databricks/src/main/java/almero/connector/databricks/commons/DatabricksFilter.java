/*
 * Builds catalog/schema/table filters for the connector. compile turns the configured filter text
 * into a Filter using the three keys below. The four filterX helpers wrap a catalog, a schema, an
 * ItemRef or a Table as a FilterItem keyed the same way, so the compiled filter can be tested
 * against it. Nothing is cached or shared apart from the constant keys.
 */
package almero.connector.databricks.commons;

import java.util.Optional;

import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.databricks.commons.client.ItemRef;
import almero.connector.databricks.commons.client.Table;
import almero.connector.filter.Filter;
import almero.connector.filter.FilterConfiguration;
import almero.connector.filter.FilterItem;
import almero.connector.filter.FilterKey;
import almero.connector.filter.FilterKeyValue;
import almero.connector.filter.FilterParser;
import almero.connector.filter.FilterValue;
import almero.connector.jdk.PropertyValueMap;

public class DatabricksFilter {

    private static final SimpleLogger log = SimpleLogger.of(DatabricksFilter.class);

    /**
     * The three keys are passed to the parser in catalog, schema, table order, and the helpers
     * below use the same key objects, so parsed filter terms and built items share names.
     */
    public static final FilterKey catalogKey = FilterKey.of("catalog");
    public static final FilterKey schemaKey = FilterKey.of("schema");
    public static final FilterKey tableKey = FilterKey.of("table");

    /**
     * @param ctx Tracing context
     * @param configuration Property value map
     * @return The catalog/schema/table filter compiled from the configuration
     */
    public static Filter compile(TracingContext ctx, PropertyValueMap configuration) {
        // The filter text comes from the shared FilterConfiguration property, not from a
        // Databricks-specific key.
        Optional<String> filterString = configuration.get(FilterConfiguration.filterConf());

        // An absent or blank value skips parsing and returns Filter.always(), so a missing filter
        // setting does not raise an error.
        if (filterString.isEmpty() || filterString.get().isEmpty())
            return Filter.always();

        try {
            return FilterParser.of(catalogKey, schemaKey, tableKey).compile(filterString.get());
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException from the parser is caught. It is logged with the raw
            // filter text and rethrown as a ConnectorConfigurationException tied to the filter
            // property, so the error points at that setting.
            throw log.entry("databricks_filter_parse_failed").context(ctx).with("filter", filterString).exception(e, (msg, cause) -> new ConnectorConfigurationException(FilterConfiguration.filterConf(), msg, cause));
        }
    }

    /**
     * Gives a one-key item, for checking a catalog before its schemas or tables are listed.
     */
    public static FilterItem filterCatalog(String catalog) {
        return FilterItem.of(
                FilterKeyValue.of(catalogKey, FilterValue.text(catalog))
        );
    }

    /**
     * Two keys, catalog and schema. No table key is set.
     */
    public static FilterItem filterSchema(String catalog, String schema) {
        return FilterItem.of(
                FilterKeyValue.of(catalogKey, FilterValue.text(catalog)),
                FilterKeyValue.of(schemaKey, FilterValue.text(schema))
        );
    }

    /**
     * ItemRef requires all three parts to be non-null, so each value passed here is set.
     */
    public static FilterItem filterItemRef(ItemRef table) {
        return FilterItem.of(
                FilterKeyValue.of(catalogKey, FilterValue.text(table.getCatalog())),
                FilterKeyValue.of(schemaKey, FilterValue.text(table.getSchema())),
                FilterKeyValue.of(tableKey, FilterValue.text(table.getName()))
        );
    }

    /**
     * Table getters are nullable. Table.isValidTable reports whether all three of them are set.
     */
    public static FilterItem filterTable(Table table) {
        return FilterItem.of(
                FilterKeyValue.of(catalogKey, FilterValue.text(table.getCatalogName())),
                FilterKeyValue.of(schemaKey, FilterValue.text(table.getSchemaName())),
                FilterKeyValue.of(tableKey, FilterValue.text(table.getName()))
        );
    }
}
