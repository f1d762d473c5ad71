// Stand-in for the host platform's kd.bos.form.control.IFrame.
package kd.bos.form.control;

/** An embedded page; it keeps its source address. */
public class IFrame extends Control {
    private String src;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
        record("iframe src " + src);
    }
}
