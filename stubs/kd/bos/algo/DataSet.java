// Stand-in for the host platform's kd.bos.algo.DataSet.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import host.Expr;
import host.Query;

/**
 * Rows with a RowMeta. The set is its own cursor (hasNext/next, for-each); copy() gives an
 * independent one. Operations make new sets that read their source when they are read.
 */
public class DataSet implements Iterable<Row>, Iterator<Row> {
    private final RowMeta meta;
    private final Supplier<List<Object[]>> source;
    private Iterator<Object[]> cursor;

    public DataSet(RowMeta meta, Supplier<List<Object[]>> source) {
        this.meta = meta;
        this.source = source;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    /** The rows, read now from the source. */
    public List<Object[]> rows() {
        return source.get();
    }

    public DataSet copy() {
        return new DataSet(meta, source);
    }

    public void close() {
        cursor = Collections.<Object[]>emptyList().iterator();
    }

    @Override
    public boolean hasNext() {
        if (cursor == null) {
            cursor = rows().iterator();
        }
        return cursor.hasNext();
    }

    @Override
    public Row next() {
        hasNext();
        return new Row(meta, cursor.next());
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /** Reads a value of a row by column name. */
    Function<String, Object> vars(Object[] row) {
        return name -> {
            int i = meta.indexOf(name);
            if (i < 0) {
                throw new IllegalArgumentException("data set has no field " + name);
            }
            return row[i];
        };
    }

    String typeOf(String name) {
        Field f = meta.getField(name);
        if (f == null) {
            throw new IllegalArgumentException("data set has no field " + name);
        }
        return f.getDataType().getName();
    }

    public DataSet select(String fields) {
        return select(Expr.parseList(fields));
    }

    public DataSet select(String[] fields) {
        List<Expr.Item> items = new ArrayList<>();
        for (String f : fields) {
            items.addAll(Expr.parseList(f));
        }
        return select(items);
    }

    private DataSet select(List<Expr.Item> items) {
        List<Field> fields = new ArrayList<>();
        for (Expr.Item it : items) {
            fields.add(new Field(it.name, DataType.of(it.expr.type(this::typeOf))));
        }
        return new DataSet(new RowMeta(fields), () -> {
            List<Object[]> out = new ArrayList<>();
            for (Object[] r : rows()) {
                Object[] o = new Object[items.size()];
                for (int i = 0; i < o.length; i++) {
                    o[i] = Expr.cast(items.get(i).expr.eval(vars(r)), fields.get(i).getDataType().getName());
                }
                out.add(o);
            }
            return out;
        });
    }

    public DataSet where(String expression) {
        return filter(expression);
    }

    public DataSet filter(String expression) {
        Expr e = Expr.parse(expression);
        return new DataSet(meta, () -> {
            List<Object[]> out = new ArrayList<>();
            for (Object[] r : rows()) {
                if (Expr.truth(e.eval(vars(r)))) {
                    out.add(r);
                }
            }
            return out;
        });
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields == null ? new String[0] : fields);
    }

    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other, type);
    }

    public JoinDataSet leftJoin(DataSet other) {
        return join(other, JoinType.LEFT);
    }

    public DataSet union(DataSet other) {
        return new DataSet(meta, () -> {
            List<Object[]> out = new ArrayList<>(rows());
            out.addAll(other.rows());
            return out;
        });
    }

    /** Sorts by fields, each "name" or "name desc"; nulls come first. */
    public DataSet orderBy(String[] fields) {
        return new DataSet(meta, () -> {
            List<Object[]> out = new ArrayList<>(rows());
            out.sort((a, b) -> {
                for (String f : fields) {
                    String[] parts = f.trim().split("\\s+");
                    int i = meta.indexOf(parts[0]);
                    int r = Query.compareNullsFirst(a[i], b[i]);
                    if (r != 0) {
                        return parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? -r : r;
                    }
                }
                return 0;
            });
            return out;
        });
    }

    @Override
    public String toString() {
        return Arrays.toString(meta.getFieldNames());
    }
}
