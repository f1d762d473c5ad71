// Stand-in for the host platform's kd.bos.algo.RowMetaFactory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public final class RowMetaFactory {
    private RowMetaFactory() {
    }

    public static RowMeta createRowMeta(String[] names, DataType[] types) {
        List<Field> fields = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            fields.add(new Field(names[i], types[i]));
        }
        return new RowMeta(fields);
    }
}
