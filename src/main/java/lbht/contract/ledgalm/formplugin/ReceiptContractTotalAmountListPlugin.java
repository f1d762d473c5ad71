/*
 * When the list's delete toolbar item is clicked, each selected receipt bill is reloaded. Its
 * receipts amount is then subtracted from the running total on the first receipt entry row of the
 * contract parameter with the same contract number.
 */
package lbht.contract.ledgalm.formplugin;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * collectionList
 */
public class ReceiptContractTotalAmountListPlugin extends AbstractListPlugin {
    private static final String KEY_MAINBAR="toolbar";
    private static final String KEY_BARITEM_DELETE="tbldel";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(KEY_MAINBAR);  
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String billFormId = ((IListView) this.getView()).getBillFormId();
        if (KEY_BARITEM_DELETE.equals(evt.getItemKey())) {
            //Get the table control
            BillList billlstap = this.getControl("billlistap");
            //Determine whether the table selects a row
            ListSelectedRowCollection selectedRows = billlstap.getSelectedRows();
            // A null or empty selection skips all loading and saving.
            if (selectedRows != null && selectedRows.size() > 0) {
                DynamicObject dynamicObject=null;
                for(ListSelectedRow listSelectedRow:selectedRows){
                    //Receipt bill contract number
                    dynamicObject =BusinessDataServiceHelper.loadSingle(listSelectedRow.getPrimaryKeyValue(), billFormId);
                    String fxyz_contract_number=dynamicObject.getString("fxyz_contract_number");
                    BigDecimal fxyz_receipts=dynamicObject.getBigDecimal("fxyz_receipts");
                    QFilter qFilter=new QFilter("fxyz_contractno","!=",null);
                    // All contract parameters with a contract number are loaded again for each
                    // selected row. Two selected bills of one contract therefore both take effect,
                    // one after the other.
                    DynamicObject[] fxyz_contractparameters = BusinessDataServiceHelper.load("fxyz_contractparameter", "fxyz_receiptentry.fxyz_contractnum,fxyz_receiptentry.fxyz_amounsum,fxyz_contractno", new QFilter[] { qFilter });
                    for (DynamicObject object : fxyz_contractparameters) {
                        if(object.getString("fxyz_contractno").equals(fxyz_contract_number)){
                            DynamicObjectCollection fxyz_receiptentry = object.getDynamicObjectCollection("fxyz_receiptentry");
                            // The entry collection must hold at least one row, because row 0
                            // carries the total. For a total of 1000 and a receipt of 200, the row
                            // becomes 800.
                            BigDecimal fxyz_amounsum = fxyz_receiptentry.get(0).getBigDecimal("fxyz_amounsum");
                            fxyz_receiptentry.get(0).set("fxyz_amounsum", fxyz_amounsum.subtract(fxyz_receipts));
                        }
                    }
                    // Every loaded parameter is saved, including those left unchanged.
                    SaveServiceHelper.update(fxyz_contractparameters);
                }
            }
        }
    }
}
