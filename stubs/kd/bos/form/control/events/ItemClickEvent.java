// Stand-in for the host platform's kd.bos.form.control.events.ItemClickEvent.
package kd.bos.form.control.events;

import java.util.EventObject;

/** A click of a toolbar item, with the operation the item runs ("" for none). */
public class ItemClickEvent extends EventObject {
    private final String itemKey;
    private final String operationKey;

    public ItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source);
        this.itemKey = itemKey;
        this.operationKey = operationKey;
    }

    public String getItemKey() {
        return itemKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
