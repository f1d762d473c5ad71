// Stand-in for the host platform's kd.bos.form.control.IFrame.
package kd.bos.form.control;

/** An embedded page; its source address is recorded. */
public class IFrame extends Control {
    public void setSrc(String src) {
        record("iframe src " + src);
    }
}
