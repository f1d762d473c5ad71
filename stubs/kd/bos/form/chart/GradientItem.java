// Stand-in for the host platform's kd.bos.form.chart.GradientItem.
package kd.bos.form.chart;

public class GradientItem {
    private String color;
    private float offset;

    public void setColor(String color) {
        this.color = color;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }
}
