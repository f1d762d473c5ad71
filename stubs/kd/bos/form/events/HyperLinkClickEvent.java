// Stand-in for the host platform's kd.bos.form.events.HyperLinkClickEvent.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

/** A click on a hyperlink cell of a list or report row. */
public class HyperLinkClickEvent extends EventObject {
    private final String fieldName;
    private final int rowIndex;
    private final DynamicObject rowData;

    public HyperLinkClickEvent(Object source, String fieldName, int rowIndex, DynamicObject rowData) {
        super(source);
        this.fieldName = fieldName;
        this.rowIndex = rowIndex;
        this.rowData = rowData;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public DynamicObject getRowData() {
        return rowData;
    }
}
