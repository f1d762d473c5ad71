// Stand-in for the host platform's kd.bos.form.chart.Position.
package kd.bos.form.chart;

public enum Position {
    left, right, top, bottom, inside
}
