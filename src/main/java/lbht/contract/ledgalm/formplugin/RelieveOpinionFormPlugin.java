/*
 * On save, sets fxyz_status to "H" before the operation runs. On close, passes the string "close"
 * back to the parent view.
 */
package lbht.contract.ledgalm.formplugin;

import java.util.EventObject;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Release opinion entry
 */
public class RelieveOpinionFormPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        //Listen to the main toolbar
        this.addItemClickListeners("tbmain");
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String key=evt.getOperationKey();
        if("save".equals(key)){
            // Setting the field during beforeItemClick puts it in the model before the save
            // operation itself runs.
            this.getModel().setValue("fxyz_status","H");
        }
        else if("close".equals(key)){
            this.getView().returnDataToParent(key);
        }

    }
}
