/*
 * Keeps a contract's running paid total in step with the payment on the bill open in this form.
 * registerListener subscribes to the main toolbar. itemClick reads the bill's payment and contract
 * number from the model and loads each contract parameter record that has a contract number. It
 * then changes the total in the first payment entry row of the record whose number matches. Only
 * the delete and save items change a total, and the loaded records are written back with
 * SaveServiceHelper.update.
 */
package lbht.contract.ledgalm.formplugin;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 *合同付款单合同累计总金额插件
 */
public class PaymentContractTotalAmountFormPlugin extends AbstractFormPlugin {
    /**
     * Toolbar whose item clicks reach itemClick; the two item keys below pick the branch taken
     * there.
     */
    private static final String KEY_MAINBAR = "tbmain";
    private static final String KEY_BARITEM_DELETE = "bar_delete";
    private static final String KEY_BARITEM_SAVE = "bar_save";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(KEY_MAINBAR);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Both values come from the form model, so they include edits that are not yet stored.
        BigDecimal fxyz_payments = (BigDecimal) this.getModel().getValue("fxyz_payments");
        String fxyz_contract_number = (String) this.getModel().getValue("fxyz_contract_number");

        // The filter only drops records without a number; matching on the bill's contract number
        // is done in memory below, one loaded record at a time.
        QFilter qFilter = new QFilter("fxyz_contractno", "!=", null);
        DynamicObject[] fxyz_contractparameters = BusinessDataServiceHelper.load("fxyz_contractparameter", "fxyz_paymententry.fxyz_contractnum1,fxyz_paymententry.fxyz_amounsum1,fxyz_contractno", new QFilter[]{qFilter});
        for (DynamicObject object : fxyz_contractparameters) {
            if (object.get("fxyz_contractno").equals(fxyz_contract_number)) {
                DynamicObjectCollection fxyz_paymententry = object.getDynamicObjectCollection("fxyz_paymententry");
                // The running total lives in the first payment entry row only; other rows are not
                // touched.
                BigDecimal fxyz_amounsum = fxyz_paymententry.get(0).getBigDecimal("fxyz_amounsum1");
                if (KEY_BARITEM_DELETE.equals(evt.getItemKey())){
                    // Delete takes this bill's payment back out of the total and save adds it. For
                    // example, a total of 1000 and a payment of 200 give 800 on delete and 1200 on
                    // save. A bill saved before adds only the change from its stored payment.
                    fxyz_paymententry.get(0).set("fxyz_amounsum1",fxyz_amounsum.subtract(fxyz_payments));
                }else if (KEY_BARITEM_SAVE.equals(evt.getItemKey())){
                    // Stored copy of this bill, loaded by its primary key and this form's id; null
                    // means nothing is stored yet, so nothing is subtracted. E.g. a stored payment
                    // of 200 edited to 250 on a total of 1200 gives 1200 + 250 - 200 = 1250.
                    DynamicObject saved = BusinessDataServiceHelper.loadSingle(this.getModel().getDataEntity().getPkValue(), this.getView().getFormShowParameter().getFormId());
                    fxyz_paymententry.get(0).set("fxyz_amounsum1",fxyz_amounsum.add(fxyz_payments).subtract(saved == null ? BigDecimal.ZERO : saved.getBigDecimal("fxyz_payments")));
                }
            }
            // Runs once per loaded record and writes the whole array each time, whether or not a
            // total changed.
            SaveServiceHelper.update(fxyz_contractparameters);
        }
    }
}
