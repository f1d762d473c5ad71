// Stand-in for the host platform's kd.bos.form.chart.BarSeries.
package kd.bos.form.chart;

public class BarSeries extends Series {
    private String stack;

    public BarSeries(String name) {
        super(name);
    }

    public void setBarWidth(String width) {
        setPropValue("barWidth", width);
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public String getStack() {
        return stack;
    }

    public void setItemColor(String color) {
        setPropValue("itemColor", color);
    }
}
