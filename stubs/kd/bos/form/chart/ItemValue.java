// Stand-in for the host platform's kd.bos.form.chart.ItemValue.
package kd.bos.form.chart;

import host.Values;

/** One data item of a series: a name, a value and a colour. */
public class ItemValue {
    private final String name;
    private final Number value;
    private String color;

    public ItemValue(String name, Number value) {
        this(name, value, null);
    }

    public ItemValue(String name, Number value, String color) {
        this.name = name;
        this.value = value;
        this.color = color;
    }

    public ItemValue(Number value, String color) {
        this(null, value, color);
    }

    public String getName() {
        return name;
    }

    public Number getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        String v = Values.toText(value);
        return name == null ? v : name + "=" + v;
    }
}
