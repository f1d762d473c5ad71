// Stand-in for the host platform's kd.bos.algo.input.CollectionInput.
package kd.bos.algo.input;

import java.util.Collection;

import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;

/** Rows held in a collection; the collection is read when the data set is read. */
public class CollectionInput implements Input {
    private final RowMeta rowMeta;
    private final Collection<Object[]> rows;

    public CollectionInput(RowMeta rowMeta, Collection<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public Collection<Object[]> getRows() {
        return rows;
    }
}
