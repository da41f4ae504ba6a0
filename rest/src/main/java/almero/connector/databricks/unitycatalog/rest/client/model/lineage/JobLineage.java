package almero.connector.databricks.unitycatalog.rest.client.model.lineage;

import almero.connector.databricks.commons.client.Table;

/**
 * Pairs a job with one upstream table it read, so lineage can be grouped by job. Plain Java: this
 * module has no Lombok on its class path.
 */
public class JobLineage {
    private final JobInfo jobInfo;
    private final Table tableInfo;

    public JobLineage(JobInfo jobInfo, Table tableInfo) {
        this.jobInfo = jobInfo;
        this.tableInfo = tableInfo;
    }

    public JobInfo getJobInfo() {
        return jobInfo;
    }

    public Table getTableInfo() {
        return tableInfo;
    }
}
