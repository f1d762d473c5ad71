// Stand-in for the host platform's kd.bos.algo.RowMeta.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

/** The columns of a data set. */
public class RowMeta {
    private final List<Field> fields;

    public RowMeta(List<Field> fields) {
        this.fields = new ArrayList<>(fields);
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = fields.get(i).getName();
        }
        return names;
    }

    /** The column of that name (case ignored), or null. */
    public Field getField(String name) {
        int i = indexOf(name);
        return i < 0 ? null : fields.get(i);
    }

    public int indexOf(String name) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public List<Field> getFields() {
        return fields;
    }
}
