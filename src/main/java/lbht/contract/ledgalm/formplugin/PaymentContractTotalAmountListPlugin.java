/*
 * Takes the payments of bills deleted from a list back out of their contracts' running totals.
 * registerListener subscribes to the list toolbar. When its delete item is clicked, itemClick
 * loads each selected bill and reads its contract number and payment. It subtracts that payment
 * from the total in the first payment entry row of every contract parameter record with the same
 * number, then writes the loaded records back.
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

public class PaymentContractTotalAmountListPlugin extends AbstractListPlugin {
    /**
     * List toolbar key; only the delete item below leads to any work in itemClick.
     */
    private static final String KEY_MAINBAR = "toolbar";
    private static final String KEY_BARITEM_DELETE = "tbldel";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(KEY_MAINBAR);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Form id of the bills shown in this list, used to load each selected row's full bill.
        String billFormId = ((IListView) this.getView()).getBillFormId();
        if (KEY_BARITEM_DELETE.equals(evt.getItemKey())) {
            BillList billlstap = this.getControl("billlistap");
            ListSelectedRowCollection selectedRows = billlstap.getSelectedRows();
            // With no rows selected nothing is loaded or changed.
            if (selectedRows != null && selectedRows.size() > 0) {
                DynamicObject dynamicObject = null;
                for (ListSelectedRow listSelectedRow : selectedRows) {
                    // Loaded from storage, so the contract number and payment are the stored
                    // values rather than what the list shows. E.g. two selected bills paying 200
                    // and 300 on one contract with a total of 1000 leave 500, because each pass
                    // reloads the contract records after the previous write.
                    dynamicObject = BusinessDataServiceHelper.loadSingle(listSelectedRow.getPrimaryKeyValue(), billFormId);
                    String fxyz_contract_number = dynamicObject.getString("fxyz_contract_number");
                    BigDecimal fxyz_payments = dynamicObject.getBigDecimal("fxyz_payments");

                    QFilter qFilter = new QFilter("fxyz_contractno", "!=", null);
                    // The contract records are loaded again for each selected bill and matched in
                    // memory on the contract number.
                    DynamicObject[] fxyz_contractparameters = BusinessDataServiceHelper.load("fxyz_contractparameter", "fxyz_paymententry.fxyz_contractnum1,fxyz_paymententry.fxyz_amounsum1,fxyz_contractno", new QFilter[]{qFilter});
                    for (DynamicObject object : fxyz_contractparameters) {
                        // Every record carrying this number has the payment subtracted, not just
                        // the first one found.
                        if (object.getString("fxyz_contractno").equals(fxyz_contract_number)) {
                            DynamicObjectCollection fxyz_paymententry = object.getDynamicObjectCollection("fxyz_paymententry");
                            BigDecimal fxyz_amounsum = fxyz_paymententry.get(0).getBigDecimal("fxyz_amounsum1");
                            fxyz_paymententry.get(0).set("fxyz_amounsum1", fxyz_amounsum.subtract(fxyz_payments));
                        }
                    }
                    // Writes the whole loaded array back once per selected bill, whether or not
                    // any total changed.
                    SaveServiceHelper.update(fxyz_contractparameters);
                }
            }
        }

    }

}
