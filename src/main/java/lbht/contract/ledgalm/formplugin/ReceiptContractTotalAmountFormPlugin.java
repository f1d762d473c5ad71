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
 * receive payment
 */
public class ReceiptContractTotalAmountFormPlugin extends AbstractFormPlugin {
    private static final String KEY_MAINBAR="tbmain";
    private static final String KEY_BARITEM_DELETE="bar_delete";
    private static final String KEY_BARITEM_SAVE="bar_save";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(KEY_MAINBAR);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // These values are read on every toolbar click, before the item key is checked.
        BigDecimal fxyz_receipts = (BigDecimal) this.getModel().getValue("fxyz_receipts");
        String fxyz_contract_number = (String) this.getModel().getValue("fxyz_contract_number");

        //Load the contract parameters to find the one with the entered contract number
        QFilter qFilter=new QFilter("fxyz_contractno","!=",null);
        // All contract parameters with a contract number are loaded, and the matching one is found
        // in memory.
        DynamicObject[] fxyz_contractparameters = BusinessDataServiceHelper.load("fxyz_contractparameter", "fxyz_receiptentry.fxyz_contractnum,fxyz_receiptentry.fxyz_amounsum,fxyz_contractno", new QFilter[] { qFilter });

        for (DynamicObject object : fxyz_contractparameters) {
            // The first row of fxyz_receiptentry holds the running total, so it must have at least
            // one row. Save adds the receipt and delete subtracts it. For a total of 1000 and a
            // receipt of 200, save gives 1200 and delete gives 800. A bill saved before adds only
            // the change from its stored receipt.
            if(object.get("fxyz_contractno").equals(fxyz_contract_number)){
                DynamicObjectCollection fxyz_receiptentry = object.getDynamicObjectCollection("fxyz_receiptentry");
                //Fetch the total amount of the associated contract
                BigDecimal fxyz_amounsum=fxyz_receiptentry.get(0).getBigDecimal("fxyz_amounsum");
                //Delete: total amount - receipt amount
               if(KEY_BARITEM_DELETE.equals(evt.getItemKey())){
                   fxyz_receiptentry.get(0).set("fxyz_amounsum",fxyz_amounsum.subtract(fxyz_receipts));
               }
               //save
               else if(KEY_BARITEM_SAVE.equals(evt.getItemKey())) {
                   DynamicObject saved = BusinessDataServiceHelper.loadSingle(this.getModel().getDataEntity().getPkValue(), this.getView().getFormShowParameter().getFormId());
                   fxyz_receiptentry.get(0).set("fxyz_amounsum",fxyz_amounsum.add(fxyz_receipts).subtract(saved == null ? BigDecimal.ZERO : saved.getBigDecimal("fxyz_receipts")));
               }
            }
            // This saves the whole loaded array, once for each pass of the loop.
            SaveServiceHelper.update(fxyz_contractparameters);
        }
    }
}
