// Stand-in for the host platform's kd.bos.form.events.BeforeDoOperationEventArgs.
package kd.bos.form.events;

import java.util.EventObject;

/** Raised before an operation runs; the source is its FormOperate; a cancel stops it. */
public class BeforeDoOperationEventArgs extends EventObject {
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
