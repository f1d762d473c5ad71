// Stand-in for the host platform's kd.bos.entity.report.IReportListModel.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

/** The rows a report shows. */
public interface IReportListModel {
    DynamicObject getRowData(int row);

    Object getValue(int row, String field);

    int getRowCount();
}
