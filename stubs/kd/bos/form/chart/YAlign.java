// Stand-in for the host platform's kd.bos.form.chart.YAlign.
package kd.bos.form.chart;

public enum YAlign {
    top, center, bottom
}
