// Stand-in for the host platform's kd.bos.entity.report.FilterItemInfo.
package kd.bos.entity.report;

import host.Values;

/** One filter field of a report and its value. */
public class FilterItemInfo {
    private final String propName;
    private final Object value;

    public FilterItemInfo(String propName, Object value) {
        this.propName = propName;
        this.value = value;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }

    public String getString() {
        return Values.toText(value);
    }

    @Override
    public String toString() {
        if (value instanceof java.util.Collection) {
            java.util.List<Object> ids = new java.util.ArrayList<>();
            for (Object v : (java.util.Collection<?>) value) {
                ids.add(Values.idOf(v));
            }
            return propName + "=" + ids;
        }
        return propName + "=" + Values.toText(value);
    }
}
