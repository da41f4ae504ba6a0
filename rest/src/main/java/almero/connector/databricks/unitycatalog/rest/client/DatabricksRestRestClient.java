/*
 * Wraps a configured RestClient to read Unity Catalog catalogs, schemas and tables, table and
 * column upstream lineage, and job details over the Databricks REST API. Each public method builds
 * its request through prepareRestRequestWithHeaders, which sets the path, query parameters and a
 * fixed user-agent header, and then performs a GET. RestException and JsonParsingException are
 * caught and logged, never rethrown. List methods fall back to an empty list and single-item
 * methods to null, so a caller cannot tell a failure from an empty answer. One RestClient serves
 * every call and is released through close().
 */
package almero.connector.databricks.unitycatalog.rest.client;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.http.client.HttpForbiddenException;
import almero.connector.commons.http.client.HttpUnauthorizedException;
import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.http.client.RestException;
import almero.connector.commons.http.client.RestRequest;
import almero.connector.commons.json.JsonParsingException;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Pair;
import almero.connector.databricks.commons.DatabricksIntegrationConfiguration;
import almero.connector.databricks.commons.client.ItemRef;
import almero.connector.databricks.commons.client.Table;
import almero.connector.databricks.unitycatalog.rest.client.model.lineage.ColumnLineage;
import almero.connector.databricks.unitycatalog.rest.client.model.lineage.Job;
import almero.connector.databricks.unitycatalog.rest.client.model.lineage.TableLineage;
import almero.connector.databricks.unitycatalog.rest.client.model.tables.Catalog;
import almero.connector.databricks.unitycatalog.rest.client.model.tables.Catalogs;
import almero.connector.databricks.unitycatalog.rest.client.model.tables.Schema;
import almero.connector.databricks.unitycatalog.rest.client.model.tables.Schemas;
import almero.connector.databricks.unitycatalog.rest.client.model.tables.Tables;

/**
 * Client used to retrieve Databricks' Catalog / Schema / Tables, Lineage and Job Information with a
 * Rest API implementation.
 */
public class DatabricksRestRestClient implements Closeable {
  /**
   * Shared by every request; close() closes it, so calls made afterwards go to a closed client.
   */
  private final RestClient client;
  /**
   * Unity Catalog and jobs endpoints use API version 2.1 and lineage tracking uses 2.0; the
   * constants below append resource names to these prefixes.
   */
  private static final String API_TABLE_PREFIX = "/api/2.1/unity-catalog/";
  private static final String API_LINEAGE_PREFIX = "/api/2.0/lineage-tracking/";
  private static final String API_JOB_PREFIX = "/api/2.1/jobs/";
  private static final String API_CATALOGS = API_TABLE_PREFIX + "catalogs";
  private static final String API_SCHEMA = API_TABLE_PREFIX + "schemas";
  private static final String API_TABLES = API_TABLE_PREFIX + "tables";
  /**
   * Template whose %s receives a table's full name, filled in by getTableInformation.
   */
  private static final String API_TABLE = API_TABLE_PREFIX + "tables/%s";
  private static final String API_TABLE_LINEAGE = API_LINEAGE_PREFIX + "table-lineage";
  private static final String API_COLUMN_LINEAGE = API_LINEAGE_PREFIX + "column-lineage";
  private static final String API_JOB = API_JOB_PREFIX + "get";
  private static final SimpleLogger log = SimpleLogger.of(DatabricksRestRestClient.class);

  public DatabricksRestRestClient(@NotNull RestClient client) {
    this.client = client;
  }

  /**
   * Retrieve Catalogs to analyse, system catalogs excluded.
   *
   * @return List of Catalog available for the user
   */
  @NotNull
  public List<Catalog> getCatalogList(TracingContext ctx) {
    // include_browse=true is sent on the catalog, schema, table list and single-table requests;
    // lineage and job requests omit it.
    var queryParams = List.of(Pair.of("include_browse", "true"));
    try {
      var catalogs =
          client.get(prepareRestRequestWithHeaders(ctx, API_CATALOGS, queryParams, Catalogs.class));
      log.entry("unity_catalog_get_catalogs").with("catalogs", catalogs).context(ctx).debug();
      // A null response or null catalog list gives an empty list. Otherwise catalogs whose type
      // equals SYSTEM_CATALOG are dropped, so a response of three catalogs with one of that type
      // returns two.
      return catalogs != null && catalogs.getCatalogs() != null
          ? catalogs.getCatalogs().stream()
              .filter(catalog -> !catalog.getCatalogType().equals("SYSTEM_CATALOG"))
              .collect(Collectors.toList())
          : List.of();

    } catch (RestException e) {
      // Request failures are logged at normal level and JSON parse failures very quietly; both
      // fall through to the empty list below.
      log.entry("unity_catalog_get_catalogs_failed").context(ctx).error(e);
    } catch (JsonParsingException e) {
      log.entry("unity_catalog_get_catalogs_invalid_json_response")
          .context(ctx)
          .veryQuiet()
          .error(e);
    }
    return List.of();
  }

  /**
   * Retrieve Schemas to analyse in the given catalog
   *
   * @param catalogName : catalog id in where you want to retrieve schemas
   * @return List of Schemas in a Catalog
   */
  @NotNull
  public List<Schema> getSchemaList(TracingContext ctx, String catalogName) {
    // Schemas are scoped to one catalog through the catalog_name query parameter.
    var queryParams =
        List.of(Pair.of("catalog_name", catalogName), Pair.of("include_browse", "true"));
    try {
      var schemas =
          client.get(prepareRestRequestWithHeaders(ctx, API_SCHEMA, queryParams, Schemas.class));
      log.entry("unity_catalog_get_schemas").with("schemas", schemas).context(ctx).debug();
      // Drops only the schema named exactly information_schema, compared case-sensitively with
      // String.equals; a null payload or null schema list yields an empty list.
      return schemas != null && schemas.getSchemas() != null
          ? schemas.getSchemas().stream()
              .filter(schema -> !schema.getName().equals("information_schema"))
              .collect(Collectors.toList())
          : List.of();

    } catch (RestException e) {
      log.entry("unity_catalog_get_schemas_failed").context(ctx).error(e);
    } catch (JsonParsingException e) {
      // The catalog name is attached only to the JSON error entry, not to the request-failure
      // entry.
      log.entry("unity_catalog_get_schemas_invalid_json_response")
          .context(ctx)
          .with("catalog_name", catalogName)
          .veryQuiet()
          .error(e);
    }
    return List.of();
  }

  /**
   * Retrieve Tables to analyse
   *
   * @param catalogName : catalog id that we want to retrieve tables
   * @param schemaName : schema id that we want to retrieve tables
   * @return List of tables to analyse
   */
  @NotNull
  public List<Table> getTableList(TracingContext ctx, String catalogName, String schemaName) {

    // Both names scope the listing; unlike catalogs and schemas, tables are returned without any
    // filtering.
    var queryParams =
        List.of(
            Pair.of("catalog_name", catalogName),
            Pair.of("schema_name", schemaName),
            Pair.of("include_browse", "true"));

    try {
      var tables =
          client.get(prepareRestRequestWithHeaders(ctx, API_TABLES, queryParams, Tables.class));
      log.entry("unity_catalog_get_tables").with("tables", tables).context(ctx).debug();
      return tables != null && tables.getTables() != null ? tables.getTables() : List.of();

    } catch (RestException e) {
      log.entry("unity_catalog_get_tables_failed").context(ctx).error(e);
    } catch (JsonParsingException e) {
      log.entry("unity_catalog_get_tables_invalid_json_response")
          .context(ctx)
          .with("catalog_name", catalogName)
          .with("schema_name", schemaName)
          .veryQuiet()
          .error(e);
    }
    return List.of();
  }

  /**
   * Fetches one table with its name in the path rather than a query parameter: if getFullName
   * returns main.sales.orders, the path is /api/2.1/unity-catalog/tables/main.sales.orders.
   * Returns null after a caught failure, and also whenever the client itself returns null.
   */
  @Nullable
  public Table getTableInformation(TracingContext ctx, ItemRef itemRef) {
    var queryParams = List.of(Pair.of("include_browse", "true"));
    try {
      var table =
          client.get(
              prepareRestRequestWithHeaders(
                  ctx,
                  String.format(API_TABLE, itemRef.getFullName()),
                  queryParams,
                  Table.class));
      log.entry("unity_catalog_get_table").with("table", table).context(ctx).debug();
      return table;

    } catch (RestException e) {
      log.entry("unity_catalog_get_table_failed").context(ctx).error(e);
    } catch (JsonParsingException e) {
      log.entry("unity_catalog_get_table_invalid_json_response")
          .context(ctx)
          .with("item_reference", itemRef)
          .veryQuiet()
          .error(e);
    }
    return null;
  }

  /**
   * Requests the upstream lineage of one table from the lineage-tracking endpoint with
   * include_entity_lineage=true; null signals a caught failure or a null response.
   */
  @Nullable
  public TableLineage getTableUpstreamLineage(TracingContext ctx, ItemRef itemRef) {
    var queryParams =
        List.of(Pair.of("table_name", itemRef.getFullName()), Pair.of("include_entity_lineage", "true"));

    try {
      return client.get(
          prepareRestRequestWithHeaders(ctx, API_TABLE_LINEAGE, queryParams, TableLineage.class));

    } catch (RestException e) {
      log.entry("unity_catalog_get_table_lineage_failed")
          .context(ctx)
          .with("item_reference", itemRef)
          .error(e);
    } catch (JsonParsingException e) {
      log.entry("unity_catalog_get_table_lineage_invalid_json_response")
          .context(ctx)
          .with("item_reference", itemRef)
          .veryQuiet()
          .error(e);
    }
    return null;
  }

  /**
   * Same pattern for a single column, identified by the table's full name plus column_name;
   * include_browse is not sent.
   */
  @Nullable
  public ColumnLineage getColumnUpstreamLineage(
      TracingContext ctx, ItemRef itemRef, String columnName) {
    var queryParams =
        List.of(Pair.of("table_name", itemRef.getFullName()), Pair.of("column_name", columnName));

    try {
      return client.get(
          prepareRestRequestWithHeaders(
              ctx, API_COLUMN_LINEAGE, queryParams, ColumnLineage.class));
    } catch (RestException e) {
      log.entry("unity_catalog_get_column_lineage_failed")
          .context(ctx)
          .with("item_reference", itemRef)
          .with("column_name", columnName)
          .error(e);
    } catch (JsonParsingException e) {
      log.entry("unity_catalog_get_column_lineage_invalid_json_response")
          .context(ctx)
          .with("item_reference", itemRef)
          .with("column_name", columnName)
          .veryQuiet()
          .error(e);
    }
    return null;
  }

  /**
   * Looks up one job by job_id. Permission failures get their own quiet entry naming the CAN_VIEW
   * permission needed on that job, other REST failures a normal error entry, and JSON failures a
   * very quiet one; all three paths return null.
   */
  @Nullable
  public Job getJobInformation(TracingContext ctx, String jobId) {
    var queryParams = List.of(Pair.of("job_id", jobId));

    try {
      return client.get(prepareRestRequestWithHeaders(ctx, API_JOB, queryParams, Job.class));

    } catch (HttpForbiddenException | HttpUnauthorizedException e) {
      var errorMessage =
          "Not enough permission to retrieve Workflow information\n"
              + "Permissions needed: CAN_VIEW permission on job "
              + jobId
              + "\n"
              + "Please follow the documentation : "
              + "https://docs.databricks.com/en/security/auth-authz/access-control/jobs-acl.html";
      log.entry("unity_catalog_get_job_information_unauthorized_failure")
          .context(ctx)
          .body(errorMessage)
          .quiet()
          .error(e);
    } catch (RestException e) {
      log.entry("unity_catalog_get_job_information_failed")
          .context(ctx)
          .with("job_id", jobId)
          .error(e);
    } catch (JsonParsingException e) {
      log.entry("unity_catalog_get_job_information_invalid_json_response")
          .context(ctx)
          .with("job_id", jobId)
          .veryQuiet()
          .error(e);
    }
    return null;
  }

  /**
   * Builds every request from the caller's TracingContext, the given path and query parameters,
   * and one header pair from DatabricksIntegrationConfiguration: REST_USER_AGENT as the name with
   * its fixed value. The response type may be null per its annotation, and RestClient deserializes
   * the response into it.
   */
  @NotNull
  private <T> RestRequest<T> prepareRestRequestWithHeaders(
      TracingContext ctx,
      String path,
      @NotNull List<Pair<String, String>> queryParams,
      @Nullable Class<T> responseType) {
    var restRequest =
        RestRequest.<T>builder(responseType).ctx(ctx).path(path).queryParams(queryParams);
    restRequest.headers(List.of(Pair.of(
        DatabricksIntegrationConfiguration.REST_USER_AGENT, DatabricksIntegrationConfiguration.ALMERO_ISV)));
    return restRequest.build();
  }

  /**
   * Closes the RestClient that the connector factory created for this connector; each newConnector
   * call builds its own, so closing one connector's client leaves the others open.
   */
  @Override
  public void close() throws IOException {
    client.close();
  }
}
