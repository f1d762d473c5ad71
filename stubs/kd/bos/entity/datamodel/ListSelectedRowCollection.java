// Stand-in for the host platform's kd.bos.entity.datamodel.ListSelectedRowCollection.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    public Object[] getPrimaryKeyValues() {
        Object[] pks = new Object[size()];
        for (int i = 0; i < pks.length; i++) {
            pks[i] = get(i).getPrimaryKeyValue();
        }
        return pks;
    }
}
