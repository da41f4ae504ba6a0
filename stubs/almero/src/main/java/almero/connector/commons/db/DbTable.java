package almero.connector.commons.db;

/**
 * Stand-in for the host SDK: a table of a database engine, by host, database, schema and name.
 */
public record DbTable(DbEngine engine, String host, String database, String schema, String table) {

    public static Builder builder(DbEngine engine) {
        return new Builder(engine);
    }

    public static final class Builder {
        private final DbEngine engine;
        private String host;
        private String database;
        private String schema;
        private String table;

        private Builder(DbEngine engine) {
            this.engine = engine;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder database(String database) {
            this.database = database;
            return this;
        }

        public Builder schema(String schema) {
            this.schema = schema;
            return this;
        }

        public Builder table(String table) {
            this.table = table;
            return this;
        }

        /** Reads "database.schema.table"; a shorter name leaves the leading parts unset. */
        public Builder parse(String fullName) {
            String[] parts = fullName.split("\\.", 3);
            table = parts[parts.length - 1];
            schema = parts.length > 1 ? parts[parts.length - 2] : null;
            database = parts.length > 2 ? parts[0] : null;
            return this;
        }

        public DbTable build() {
            return new DbTable(engine, host, database, schema, table);
        }
    }
}
