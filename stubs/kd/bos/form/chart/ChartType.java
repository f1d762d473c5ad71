// Stand-in for the host platform's kd.bos.form.chart.ChartType.
package kd.bos.form.chart;

public enum ChartType {
    bar, line, pie
}
