// Stand-in for the host platform's kd.bos.form.chart.HistogramChart.
package kd.bos.form.chart;

public class HistogramChart extends Chart {
    public BarSeries createBarSeries(String name) {
        BarSeries s = new BarSeries(name);
        series.add(s);
        return s;
    }
}
