// Stand-in for the host platform's kd.bos.list.BillList.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The rows of a bill entity, narrowed by the list's filters; read again on refresh. It keeps the
 * selection, the focused row and the cell styles it is given.
 */
public class BillList extends Control {
    private String entityId;
    private final List<QFilter> filters = new ArrayList<>();
    private QFilter filter;
    private final DynamicObjectCollection rows = new DynamicObjectCollection();
    private final List<Object> selected = new ArrayList<>();
    private Object focusPk;
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /** The filters the list opened with (parameter and SetFilterEvent filters). */
    public List<QFilter> getFilters() {
        return filters;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
        refresh();
    }

    public void refresh() {
        List<QFilter> all = new ArrayList<>(filters);
        if (filter != null) {
            all.add(filter);
        }
        rows.clear();
        for (DynamicObject o : BusinessDataServiceHelper.load(entityId, "", all.toArray(new QFilter[0]))) {
            rows.add(o);
        }
        record("list " + entityId + " read, " + rows.size() + " rows");
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    /** Selects rows by primary key; the last one gets the focus. */
    public void select(List<Object> pks) {
        selected.clear();
        for (Object pk : pks) {
            for (DynamicObject r : rows) {
                if (String.valueOf(r.getPkValue()).equals(String.valueOf(pk))) {
                    selected.add(r.getPkValue());
                    focusPk = r.getPkValue();
                }
            }
        }
    }

    private ListSelectedRow row(DynamicObject o, int index) {
        String no = o.containsProperty("billno") ? o.getString("billno")
                : o.containsProperty("number") ? o.getString("number") : String.valueOf(o.getPkValue());
        return new ListSelectedRow(o.getPkValue(), no, index);
    }

    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection out = new ListSelectedRowCollection();
        for (Object pk : selected) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getPkValue().equals(pk)) {
                    out.add(row(rows.get(i), i));
                }
            }
        }
        return out;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getPkValue().equals(focusPk)) {
                return row(rows.get(i), i);
            }
        }
        return null;
    }

    public Object getFocusRowPkId() {
        return focusPk;
    }

    public void setFocusRowPkId(Object pk) {
        this.focusPk = pk;
    }

    public void clearSelection() {
        selected.clear();
        record("selection cleared");
    }

    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection out = new ListSelectedRowCollection();
        for (int i = 0; i < rows.size(); i++) {
            out.add(row(rows.get(i), i));
        }
        return out;
    }

    public IListModel getListModel() {
        return () -> new IListDataProvider() {
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection out = new DynamicObjectCollection();
                for (int i = start; i < Math.min(rows.size(), start + limit); i++) {
                    out.add(rows.get(i));
                }
                return out;
            }

            public int getRealCount() {
                return rows.size();
            }
        };
    }

    /**
     * This stub only records one line per style and leaves the rows unchanged, unlike the
     * platform, which applies the colours to the list's cells.
     */
    public void setCellStyle(List<CellStyle> styles) {
        for (CellStyle s : styles) {
            record("cell style row " + s.getRow() + " " + s.getFieldKey() + " " + s.getForeColor());
        }
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperListeners;
    }
}
