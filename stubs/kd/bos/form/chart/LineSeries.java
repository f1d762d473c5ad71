// Stand-in for the host platform's kd.bos.form.chart.LineSeries.
package kd.bos.form.chart;

import java.util.List;

public class LineSeries extends Series {
    public LineSeries(String name) {
        super(name);
    }

    public void setLineColor(String color) {
        setPropValue("lineColor", color);
    }

    /**
     * The four coordinates are ignored here and only the gradient items are kept, while the
     * platform uses them to set the direction of the area's linear gradient.
     */
    public void setAreaColor(int x, int y, int x2, int y2, List<GradientItem> items) {
        setPropValue("areaColor", items);
    }
}
