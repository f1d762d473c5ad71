// Stand-in for the host platform's kd.bos.report.plugin.AbstractReportFormPlugin.
package kd.bos.report.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.events.SortAndFilterEvent;

/** A report form plug-in: checks queries and reworks the rows before they are shown. */
public class AbstractReportFormPlugin extends AbstractFormPlugin {
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
    }

    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
    }
}
