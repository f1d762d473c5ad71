// Stand-in for the host platform's kd.bos.algo.GroupbyDataSet.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Expr;
import host.Values;

/** Groups rows by fields; with no aggregate, finish() gives the distinct groups. */
public class GroupbyDataSet {
    private final DataSet source;
    private final String[] keys;
    /** {kind, field, alias} */
    private final List<String[]> aggs = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] keys) {
        this.source = source;
        this.keys = keys;
    }

    public GroupbyDataSet sum(String field) {
        return sum(field, field);
    }

    public GroupbyDataSet sum(String field, String alias) {
        aggs.add(new String[]{"sum", field, alias});
        return this;
    }

    public GroupbyDataSet count(String alias) {
        aggs.add(new String[]{"count", null, alias});
        return this;
    }

    public GroupbyDataSet max(String field) {
        aggs.add(new String[]{"max", field, field});
        return this;
    }

    public GroupbyDataSet groupConcat(String field) {
        aggs.add(new String[]{"concat", field, field});
        return this;
    }

    public DataSet finish() {
        RowMeta in = source.getRowMeta();
        List<Field> fields = new ArrayList<>();
        int[] keyIdx = new int[keys.length];
        for (int k = 0; k < keys.length; k++) {
            keyIdx[k] = in.indexOf(keys[k]);
            if (keyIdx[k] < 0) {
                throw new IllegalArgumentException("data set has no field " + keys[k]);
            }
            fields.add(in.getFields().get(keyIdx[k]));
        }
        int[] aggIdx = new int[aggs.size()];
        for (int a = 0; a < aggs.size(); a++) {
            String[] g = aggs.get(a);
            aggIdx[a] = g[1] == null ? -1 : in.indexOf(g[1]);
            if (g[1] != null && aggIdx[a] < 0) {
                throw new IllegalArgumentException("data set has no field " + g[1]);
            }
            DataType t = "count".equals(g[0]) ? DataType.LongType
                    : "concat".equals(g[0]) ? DataType.StringType : in.getFields().get(aggIdx[a]).getDataType();
            fields.add(new Field(g[2], t));
        }
        RowMeta out = new RowMeta(fields);
        return new DataSet(out, () -> {
            Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
            for (Object[] r : source.rows()) {
                List<Object> key = new ArrayList<>();
                for (int i : keyIdx) {
                    key.add(r[i] instanceof BigDecimal ? ((BigDecimal) r[i]).stripTrailingZeros() : r[i]);
                }
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
            }
            List<Object[]> rows = new ArrayList<>();
            for (Map.Entry<List<Object>, List<Object[]>> en : groups.entrySet()) {
                Object[] o = new Object[fields.size()];
                Object[] first = en.getValue().get(0);
                for (int k = 0; k < keyIdx.length; k++) {
                    o[k] = first[keyIdx[k]];
                }
                for (int a = 0; a < aggs.size(); a++) {
                    o[keyIdx.length + a] = aggregate(aggs.get(a)[0], aggIdx[a], en.getValue(),
                            fields.get(keyIdx.length + a).getDataType().getName());
                }
                rows.add(o);
            }
            return rows;
        });
    }

    private static Object aggregate(String kind, int idx, List<Object[]> rows, String type) {
        if ("count".equals(kind)) {
            return (long) rows.size();
        }
        Object result = null;
        StringBuilder sb = new StringBuilder();
        for (Object[] r : rows) {
            Object v = r[idx];
            if (v == null) {
                continue;
            }
            switch (kind) {
                case "sum":
                    result = result == null ? Values.toDecimal(v) : ((BigDecimal) result).add(Values.toDecimal(v));
                    break;
                case "max":
                    result = result == null || Values.compare(v, result) > 0 ? v : result;
                    break;
                default:
                    sb.append(sb.length() == 0 ? "" : ",").append(Values.toText(v));
                    result = sb.toString();
            }
        }
        return Expr.cast(result, type);
    }
}
