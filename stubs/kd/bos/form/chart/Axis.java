// Stand-in for the host platform's kd.bos.form.chart.Axis.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An axis of a chart; it keeps its name, type, categories and properties. */
public class Axis {
    private String name;
    private final AxisType type;
    private final List<String> categories = new ArrayList<>();
    private final Map<String, Object> props = new LinkedHashMap<>();
    private Object max;

    public Axis(String name, AxisType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AxisType getType() {
        return type;
    }

    public List<String> getCategorys() {
        return categories;
    }

    public void setCategorys(String[] categorys) {
        setCategorys(categorys == null ? null : Arrays.asList(categorys));
    }

    public void setCategorys(List<String> categorys) {
        categories.clear();
        if (categorys != null) {
            categories.addAll(categorys);
        }
    }

    public void setPropValue(String key, Object value) {
        props.put(key, value);
    }

    public void setMax(Object max) {
        this.max = max;
    }

    public Object getMax() {
        return max;
    }
}
