// Stand-in for the host platform's kd.bos.form.chart.BarChart.
package kd.bos.form.chart;

public class BarChart extends Chart {
    public BarSeries createBarSeries(String name) {
        BarSeries s = new BarSeries(name);
        series.add(s);
        return s;
    }
}
