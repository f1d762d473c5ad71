// Stand-in for the host platform's kd.bos.algo.Row.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import host.Values;

/** One row of a data set; getters convert between number types and to text. */
public class Row {
    private final RowMeta meta;
    private final Object[] values;

    public Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(String name) {
        int i = meta.indexOf(name);
        if (i < 0) {
            throw new IllegalArgumentException("data set has no field " + name);
        }
        return values[i];
    }

    public Object get(int index) {
        return values[index];
    }

    public String getString(String name) {
        return Values.toText(get(name));
    }

    public Integer getInteger(String name) {
        BigDecimal d = Values.toDecimal(get(name));
        return d == null ? null : d.intValue();
    }

    public Long getLong(String name) {
        BigDecimal d = Values.toDecimal(get(name));
        return d == null ? null : d.longValue();
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toDecimal(get(name));
    }

    public Boolean getBoolean(String name) {
        return Values.toBool(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }
}
