// Stand-in for the host platform's kd.bos.form.chart.Series.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A series of a chart: its name and data (numbers or items), with its display properties. */
public class Series {
    private final String name;
    private final List<Object> data = new ArrayList<>();
    private final Map<String, Object> props = new LinkedHashMap<>();
    private Label label = new Label();
    private ChartType type;
    private String color;

    public Series(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(Number[] values) {
        data.clear();
        data.addAll(Arrays.asList(values));
    }

    public void setData(ItemValue[] values) {
        data.clear();
        data.addAll(Arrays.asList(values));
    }

    public void setPropValue(String key, Object value) {
        props.put(key, value);
    }

    public void setAnimationDuration(int duration) {
        props.put("animationDuration", duration);
    }

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    public void setType(ChartType type) {
        this.type = type;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
