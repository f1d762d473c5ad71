// Stand-in for the host platform's kd.bos.form.chart.AxisType.
package kd.bos.form.chart;

public enum AxisType {
    category, value
}
