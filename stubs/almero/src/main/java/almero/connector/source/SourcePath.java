package almero.connector.source;

/**
 * Stand-in for the host SDK: one entry of a connector's inventory.
 */
public record SourcePath(ZeePath zeePath) {
}
