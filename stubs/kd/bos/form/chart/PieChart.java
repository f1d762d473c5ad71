// Stand-in for the host platform's kd.bos.form.chart.PieChart.
package kd.bos.form.chart;

public class PieChart extends Chart {
    public PieSeries createPieSeries(String name) {
        PieSeries s = new PieSeries(name);
        series.add(s);
        return s;
    }
}
