/*
 * Shows a popup whose fxyz_difference field is filled, when the new data is created, from the
 * caller's custom parameter of the same name. OK and Cancel both just close the view and hand
 * nothing back to the caller.
 */
package lbht.contract.ledgalm.formplugin;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.lang3.StringUtils;

public class PopDetailForm extends AbstractFormPlugin {

    //region Override

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(KEY_OK, KEY_CANCEL);
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        // The parameter is read as a plain Object and set unchanged, so its type must suit the
        // field.
        Object difference = this.getView().getFormShowParameter().getCustomParam("fxyz_difference");

        this.getModel().setValue("fxyz_difference", difference);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();

        //OK
        if (StringUtils.equals(source.getKey(), KEY_OK)) {

            this.getView().close();
        }

        //Cancel
        else if (StringUtils.equals(source.getKey(), KEY_CANCEL)) {

            this.getView().close();
        }
    }

    //endregion Override

    //region Filed

    /**
     * Button-OK
     */
    private static final String KEY_OK = "btnok";

    /**
     * Button-Cancel
     */
    private static final String KEY_CANCEL = "btncancel";
    
    //endregion Filed
}
