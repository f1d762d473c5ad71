// Stand-in for the host platform's kd.bos.form.events.BeforeClosedEvent.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {
    private boolean checkDataChange = true;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    /**
     * This stub stores the flag but has no getter, so nothing acts on it; on the platform, false
     * lets the form close without the prompt about unsaved changes.
     */
    public void setCheckDataChange(boolean checkDataChange) {
        this.checkDataChange = checkDataChange;
    }
}
