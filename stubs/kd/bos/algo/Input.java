// Stand-in for the host platform's kd.bos.algo.Input.
package kd.bos.algo;

/** A source of rows for Algo.createDataSet. */
public interface Input {
    RowMeta getRowMeta();
}
