/*
 * Runs the form operation keyed tda each time the bill's data finishes loading, right after the
 * base afterLoadData.
 */
package lbht.contract.ledgalm.formplugin;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;

public class OtherSideLibraryEdit extends AbstractBillPlugIn {
    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        this.getView().invokeOperation("tda");
    }
}
