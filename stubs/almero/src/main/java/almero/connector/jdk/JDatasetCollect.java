package almero.connector.jdk;

import java.util.Iterator;

import almero.connector.source.SourceItem;
import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;

/**
 * Stand-in for the host SDK: a dataset connector that lists its datasets and extracts each one.
 */
public abstract class JDatasetCollect implements AutoCloseable {

    public abstract Iterator<SourcePath> doInventory();

    public abstract Iterable<SourceItem> doExtractItems(ZeePath path);

    @Override
    public abstract void close();
}
