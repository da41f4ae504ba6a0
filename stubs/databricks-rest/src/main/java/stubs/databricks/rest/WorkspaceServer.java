/*
 * Stands in for a Databricks workspace's REST API, for this project's connectors and their checks.
 * It serves the calls the project's REST client makes (OAuth client-credentials token, Unity Catalog
 * catalogs/schemas/tables, table and column lineage, jobs) from a JSON data file: the bundled
 * workspace.json or one given on the command line.
 */
package stubs.databricks.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A small HTTP server on the loopback address answering from its workspace data. */
public final class WorkspaceServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final long TOKEN_SECONDS = 3600;
    private static final String UC = "/api/2.1/unity-catalog/";

    private final JsonNode data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private record Reply(int status, JsonNode body) {}

    private WorkspaceServer(JsonNode data, int port) throws IOException {
        this.data = data;
        // Serves plain HTTP on the loopback address only, where a Databricks workspace serves
        // HTTPS.
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on {@code port} (0: any free port) with the data file, or the bundled one when null. */
    public static WorkspaceServer start(int port, Path workspaceJsonOrNull) throws IOException {
        JsonNode data;
        if (workspaceJsonOrNull != null) {
            data = JSON.readTree(Files.readAllBytes(workspaceJsonOrNull));
        } else {
            try (InputStream in = WorkspaceServer.class.getResourceAsStream("/workspace.json")) {
                if (in == null) throw new IOException("bundled workspace.json not found");
                data = JSON.readTree(in);
            }
        }
        WorkspaceServer s = new WorkspaceServer(data, port);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: WorkspaceServer <port> [workspace.json]");
            System.exit(2);
        }
        WorkspaceServer s = start(Integer.parseInt(args[0]), args.length > 1 ? Path.of(args[1]) : null);
        System.out.println("Stand-in workspace listening on http://"
                + s.server.getAddress().getHostString() + ":" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (RuntimeException e) {
            reply = error(500, "INTERNAL_ERROR", String.valueOf(e));
        }
        byte[] body = JSON.writeValueAsBytes(reply.body());
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(reply.status(), body.length);
        try (ex) { ex.getResponseBody().write(body); }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        if (path.equals("/oidc/v1/token")) {
            return method.equals("POST") ? token(ex) : error(405, "METHOD_NOT_ALLOWED", "use POST");
        }
        // Only bearer tokens issued by this server's own token endpoint pass; personal access
        // tokens, which a workspace also accepts as bearer tokens, get 401 here.
        if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
            return error(401, "UNAUTHENTICATED", "a valid bearer token is required");
        }
        // Every non-GET call gets 405, including calls to the POST endpoints that a workspace
        // offers.
        if (!method.equals("GET")) return error(405, "METHOD_NOT_ALLOWED", "use GET");
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        switch (path) {
            // In these three Unity Catalog lists, paging parameters are ignored: every match comes
            // in one reply and no next_page_token is ever sent.
            case UC + "catalogs":
                return ok("catalogs", data.path("catalogs"));
            case UC + "schemas": {
                String cat = q.get("catalog_name");
                if (find("catalogs", "name", cat) == null) return error(404, "CATALOG_DOES_NOT_EXIST", "Catalog '" + cat + "' does not exist.");
                return ok("schemas", filter("schemas", "catalog_name", cat, null, null));
            }
            case UC + "tables": {
                String cat = q.get("catalog_name"), sch = q.get("schema_name");
                if (find("schemas", "full_name", cat + "." + sch) == null) return error(404, "SCHEMA_DOES_NOT_EXIST", "Schema '" + cat + "." + sch + "' does not exist.");
                return ok("tables", filter("tables", "catalog_name", cat, "schema_name", sch));
            }
            case "/api/2.0/lineage-tracking/table-lineage": {
                JsonNode ups = data.path("table_lineage").path(String.valueOf(q.get("table_name")));
                // Only upstreams are served; the downstreams that a workspace also reports never
                // appear, and a table with no upstreams gets an empty object.
                return ups.isArray() && ups.size() > 0 ? ok("upstreams", ups) : new Reply(200, JSON.createObjectNode());
            }
            case "/api/2.0/lineage-tracking/column-lineage": {
                JsonNode cols = data.path("column_lineage").path(String.valueOf(q.get("table_name"))).path(String.valueOf(q.get("column_name")));
                // Likewise, only upstream_cols are served, never downstream_cols.
                return cols.isArray() && cols.size() > 0 ? ok("upstream_cols", cols) : new Reply(200, JSON.createObjectNode());
            }
            case "/api/2.1/jobs/get":
                return job(q.get("job_id"));
            default:
                if (path.startsWith(UC + "tables/")) {
                    String full = path.substring((UC + "tables/").length());
                    JsonNode t = find("tables", "full_name", full);
                    return t != null ? new Reply(200, t) : error(404, "TABLE_DOES_NOT_EXIST", "Table '" + full + "' does not exist.");
                }
                return error(404, "ENDPOINT_NOT_FOUND", "No API found for 'GET " + path + "'");
        }
    }

    private Reply token(HttpExchange ex) throws IOException {
        Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String id = form.get("client_id"), secret = form.get("client_secret");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                if (colon >= 0) { id = pair.substring(0, colon); secret = pair.substring(colon + 1); }
            } catch (IllegalArgumentException e) { id = null; }
        }
        JsonNode creds = data.path("credentials");
        if (!"client_credentials".equals(form.get("grant_type")) || id == null
                || !id.equals(creds.path("client_id").asText()) || !creds.path("client_secret").asText().equals(secret)) {
            return new Reply(401, JSON.createObjectNode().put("error", "invalid_client")
                    .put("error_description", "Client authentication failed"));
        }
        if (!"all-apis".equals(form.getOrDefault("scope", "all-apis"))) {
            return new Reply(400, JSON.createObjectNode().put("error", "invalid_scope")
                    .put("error_description", "The only scope of this workspace is all-apis"));
        }
        byte[] raw = new byte[32];
        random.nextBytes(raw);
        String token = "stub-" + Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        tokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        return new Reply(200, JSON.createObjectNode().put("access_token", token).put("token_type", "Bearer")
                .put("expires_in", TOKEN_SECONDS).put("scope", form.getOrDefault("scope", "all-apis")));
    }

    private boolean authorized(String header) {
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return false;
        Long expiry = tokens.get(header.substring(7).trim());
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private Reply job(String jobId) {
        if (jobId == null || !jobId.matches("\\d+")) return error(400, "INVALID_PARAMETER_VALUE", "Invalid job_id: " + jobId);
        JsonNode job = find("jobs", "job_id", jobId);
        if (job == null) return error(404, "RESOURCE_DOES_NOT_EXIST", "Job " + jobId + " does not exist.");
        // Permission comes from a viewable flag in the data file, which counts as true when
        // missing, instead of from the caller's permissions on the job; the flag is removed from a
        // copy so that it never shows in the reply.
        if (!job.path("viewable").asBoolean(true)) return error(403, "PERMISSION_DENIED", "User does not have CAN_VIEW permission on job " + jobId + ".");
        ObjectNode copy = job.deepCopy();
        copy.remove("viewable");
        return new Reply(200, copy);
    }

    /** The first element of the data array {@code list} whose {@code key} field reads as {@code value}. */
    private JsonNode find(String list, String key, String value) {
        for (JsonNode n : data.path(list)) if (n.path(key).asText().equals(value)) return n;
        return null;
    }

    private ArrayNode filter(String list, String k1, String v1, String k2, String v2) {
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode n : data.path(list)) if (n.path(k1).asText().equals(v1) && (k2 == null || n.path(k2).asText().equals(v2))) out.add(n);
        return out;
    }

    private static Reply ok(String field, JsonNode value) {
        ObjectNode body = JSON.createObjectNode();
        body.set(field, value);
        return new Reply(200, body);
    }

    private static Reply error(int status, String code, String message) {
        return new Reply(status, JSON.createObjectNode().put("error_code", code).put("message", message));
    }

    /** Decodes {@code a=1&b=2} (query string or form body). */
    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }
}
