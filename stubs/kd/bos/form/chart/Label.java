// Stand-in for the host platform's kd.bos.form.chart.Label.
package kd.bos.form.chart;

/** How a series labels its items. */
public class Label {
    private String color;
    private Position position;
    private boolean show;
    private String formatter;
    private String fontSize;

    public void setColor(String color) {
        this.color = color;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setFormatter(String formatter) {
        this.formatter = formatter;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }
}
