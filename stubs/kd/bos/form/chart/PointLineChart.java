// Stand-in for the host platform's kd.bos.form.chart.PointLineChart.
package kd.bos.form.chart;

public class PointLineChart extends Chart {
    public LineSeries createLineSeries(String name) {
        LineSeries s = new LineSeries(name);
        series.add(s);
        return s;
    }
}
