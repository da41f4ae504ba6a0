package almero.connector.commons.db;

import java.util.List;

import scala.Option;

import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.source.InternItemReference;

/**
 * Stand-in for the host SDK: makes the item reference of a table in a connection of a connector.
 */
public class DbReferenceFactory implements AutoCloseable {
    private final String connectorId;
    private final String connectionName;

    public DbReferenceFactory(String connectorId, String connectionName) {
        this.connectorId = connectorId;
        this.connectionName = connectionName;
    }

    /** The table's reference in this factory's connection, or null when a part of its name is missing. */
    public InternItemReference itemReference(DbTable table, boolean exact) {
        if (table.database() == null || table.schema() == null || table.table() == null) {
            return null;
        }
        return new InternItemReference(ZeePaths.zeePath(List.of(table.database(), table.schema(), table.table())),
                Option.apply(connectionName));
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return connectorId + "/" + connectionName;
    }
}
