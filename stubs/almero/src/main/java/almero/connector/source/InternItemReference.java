package almero.connector.source;

import scala.Option;

/**
 * Stand-in for the host SDK: a reference to an item by its path in a connection (null: no connection named).
 */
public record InternItemReference(ZeePath zeePath, String connection) {
    public InternItemReference(ZeePath zeePath, Option<String> connection) {
        this(zeePath, connection.isDefined() ? connection.get() : null);
    }
}
