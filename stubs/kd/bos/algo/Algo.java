// Stand-in for the host platform's kd.bos.algo.Algo.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import host.Expr;
import kd.bos.algo.input.CollectionInput;

/** Makes data sets from inputs; a CollectionInput is read when the set is read. */
public class Algo {
    private final String key;

    private Algo(String key) {
        this.key = key;
    }

    public static Algo create(String key) {
        return new Algo(key);
    }

    public DataSet createDataSet(Input[] inputs) {
        RowMeta meta = inputs[0].getRowMeta();
        return new DataSet(meta, () -> {
            List<Object[]> rows = new ArrayList<>();
            for (Input in : inputs) {
                for (Object[] r : ((CollectionInput) in).getRows()) {
                    Object[] row = new Object[meta.getFields().size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = Expr.cast(i < r.length ? r[i] : null, meta.getFields().get(i).getDataType().getName());
                    }
                    rows.add(row);
                }
            }
            return rows;
        });
    }

    @Override
    public String toString() {
        return key;
    }
}
