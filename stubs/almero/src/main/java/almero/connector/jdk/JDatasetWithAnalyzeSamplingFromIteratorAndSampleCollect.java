package almero.connector.jdk;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import almero.connector.sample.DataSample;
import almero.connector.source.SourceItemName;
import almero.connector.source.ZeePath;

/**
 * Stand-in for the host SDK: a dataset connector that also samples data, feeds rows to the host's
 * fingerprint accumulator, counts rows and checks fields.
 */
public abstract class JDatasetWithAnalyzeSamplingFromIteratorAndSampleCollect extends JDatasetCollect {

    public abstract Optional<DataSample> sampleData(ZeePath path, int sampleSize);

    public abstract void doAccumulateIterator(ZeePath path, List<String> technicalNames, IteratorAccumulatorJavaAdaptor accumulator);

    public abstract long doEstimateCount(ZeePath zeePath);

    public abstract Map<JDataType, List<SourceItemName>> doResolveExistingFieldAndType(ZeePath zeePath, List<String> technicalNames);
}
