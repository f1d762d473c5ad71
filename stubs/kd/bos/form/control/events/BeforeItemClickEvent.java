// Stand-in for the host platform's kd.bos.form.control.events.BeforeItemClickEvent.
package kd.bos.form.control.events;

/** Raised before an item click; a cancel stops the click and its operation. */
public class BeforeItemClickEvent extends ItemClickEvent {
    private boolean cancel;

    public BeforeItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source, itemKey, operationKey);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
