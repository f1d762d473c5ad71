// Stand-in for the host platform's kd.bos.form.chart.XAlign.
package kd.bos.form.chart;

public enum XAlign {
    left, center, right
}
