/*
 * Runs TdaUtils.volidModleData before each save of the bill, passing the operation args on to it.
 * The toolbar item fxyz_btntest opens the same test form that the list plugin opens, built here
 * from the open bill.
 */
package lbht.contract.ledgalm.formplugin;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Save;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;

import lbht.contract.ledgalm.utils.TdaUtils;

public class OCRPlugin extends AbstractBillPlugIn {
	@Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        // Only Save operations are checked; every other operation passes straight through.
        if (source instanceof Save) {
            TdaUtils.volidModleData(this.getView(), this.getModel(), args);
        }
    }
	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();
		if("fxyz_btntest".equals(key)) {
			DynamicObject entity = getModel().getDataEntity();
			// The primary key is cast directly to Long, so this needs a bill whose key is held as
			// a Long.
			FormShowParameter showParameter = TdaUtils.getTestShowParameter((Long) entity.getPkValue());
			this.getView().showForm(showParameter);
		}
	}
}
