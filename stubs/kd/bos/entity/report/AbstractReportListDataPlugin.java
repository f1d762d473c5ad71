// Stand-in for the host platform's kd.bos.entity.report.AbstractReportListDataPlugin.
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

/** A report's data plug-in: gives the rows for a query. */
public abstract class AbstractReportListDataPlugin {
    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;
}
