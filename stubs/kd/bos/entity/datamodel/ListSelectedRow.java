// Stand-in for the host platform's kd.bos.entity.datamodel.ListSelectedRow.
package kd.bos.entity.datamodel;

/** A list row: its primary key, bill number and row key; toString is the primary key. */
public class ListSelectedRow {
    private final Object primaryKeyValue;
    private final Object number;
    private final int rowKey;

    public ListSelectedRow(Object primaryKeyValue, Object number, int rowKey) {
        this.primaryKeyValue = primaryKeyValue;
        this.number = number;
        this.rowKey = rowKey;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public Object getNumber() {
        return number;
    }

    public int getRowKey() {
        return rowKey;
    }

    @Override
    public String toString() {
        return String.valueOf(primaryKeyValue);
    }
}
