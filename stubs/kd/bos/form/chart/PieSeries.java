// Stand-in for the host platform's kd.bos.form.chart.PieSeries.
package kd.bos.form.chart;

public class PieSeries extends Series {
    public PieSeries(String name) {
        super(name);
    }

    public void setRadius(String... radius) {
        setPropValue("radius", radius);
    }
}
