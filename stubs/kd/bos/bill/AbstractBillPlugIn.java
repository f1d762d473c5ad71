// Stand-in for the host platform's kd.bos.bill.AbstractBillPlugIn.
package kd.bos.bill;

import java.util.EventObject;

import host.FormView;
import kd.bos.form.plugin.AbstractFormPlugin;

/** A bill form plug-in; it hears its form's main toolbar. */
public class AbstractBillPlugIn extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners(((FormView) getView()).mainToolbar());
    }
}
