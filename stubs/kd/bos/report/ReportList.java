// Stand-in for the host platform's kd.bos.report.ReportList.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;

/** The grid of a report; it keeps the rows of the last query for hyperlinks. */
public class ReportList extends Control {
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private DynamicObjectCollection rows = new DynamicObjectCollection();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperListeners;
    }

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public IReportListModel getReportModel() {
        return new IReportListModel() {
            public DynamicObject getRowData(int row) {
                return rows.get(row);
            }

            public Object getValue(int row, String field) {
                return rows.get(row).get(field);
            }

            public int getRowCount() {
                return rows.size();
            }
        };
    }
}
