// Stand-in for the host platform's kd.bos.form.events.ClosedCallBackEvent.
package kd.bos.form.events;

import java.util.EventObject;

/** A child form closed: the action id of its CloseCallBack and the data it returned. */
public class ClosedCallBackEvent extends EventObject {
    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
