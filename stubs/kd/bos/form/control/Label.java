// Stand-in for the host platform's kd.bos.form.control.Label.
package kd.bos.form.control;

/** A text label; it keeps the text it is given. */
public class Label extends Control {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        record("text " + text);
    }
}
