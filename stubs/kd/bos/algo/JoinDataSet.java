// Stand-in for the host platform's kd.bos.algo.JoinDataSet.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import host.Expr;
import host.Values;

/** A join being built: on(left, right)... then select(leftFields, rightFields).finish(). */
public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String[]> ons = new ArrayList<>();
    private String[] leftFields = new String[0];
    private String[] rightFields = new String[0];

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        ons.add(new String[]{leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSet finish() {
        List<Field> fields = new ArrayList<>();
        List<int[]> picks = new ArrayList<>();
        pick(left, leftFields, 0, fields, picks);
        pick(right, rightFields, 1, fields, picks);
        int[][] keys = new int[ons.size()][2];
        for (int k = 0; k < ons.size(); k++) {
            keys[k][0] = index(left, ons.get(k)[0]);
            keys[k][1] = index(right, ons.get(k)[1]);
        }
        return new DataSet(new RowMeta(fields), () -> {
            List<Object[]> rightRows = right.rows();
            List<Object[]> out = new ArrayList<>();
            for (Object[] l : left.rows()) {
                boolean matched = false;
                for (Object[] r : rightRows) {
                    boolean eq = true;
                    for (int[] k : keys) {
                        if (!Values.equal(l[k[0]], r[k[1]])) {
                            eq = false;
                            break;
                        }
                    }
                    if (eq) {
                        matched = true;
                        out.add(row(l, r, picks));
                    }
                }
                if (!matched && type == JoinType.LEFT) {
                    out.add(row(l, null, picks));
                }
            }
            return out;
        });
    }

    private static Object[] row(Object[] l, Object[] r, List<int[]> picks) {
        Object[] o = new Object[picks.size()];
        for (int i = 0; i < o.length; i++) {
            int[] p = picks.get(i);
            Object[] src = p[0] == 0 ? l : r;
            o[i] = src == null ? null : src[p[1]];
        }
        return o;
    }

    private static int index(DataSet ds, String name) {
        int i = ds.getRowMeta().indexOf(name);
        if (i < 0) {
            throw new IllegalArgumentException("data set has no field " + name);
        }
        return i;
    }

    private static void pick(DataSet ds, String[] names, int side, List<Field> fields, List<int[]> picks) {
        for (String n : names) {
            Expr.Item it = Expr.parseList(n).get(0);
            String src = n.trim().split("\\s+")[0];
            int i = index(ds, src);
            fields.add(new Field(it.name, ds.getRowMeta().getFields().get(i).getDataType()));
            picks.add(new int[]{side, i});
        }
    }
}
