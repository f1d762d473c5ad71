/*
 * Starts an integration flow for the contract of the first selected list row when the performance
 * toolbar item is clicked. registerListener subscribes to the list toolbar. itemClick loads the
 * bill of the first selected row, reads its identification and contract number, and picks a flow
 * by the identification. It passes the flow name and an inputs list, holding the contract number
 * followed by 1, through DispatchServiceHelper to the start method of IscFlowService.
 * Identifications other than the three constants start nothing.
 */
package lbht.contract.ledgalm.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

public class PerformanceListPlugin extends AbstractListPlugin {

    /**
     * toolbar
     */
    private static final String key_toolbar = "toolbar";

    /**
     * Toolbar item that triggers the flow start; clicks on other items do nothing here.
     */
    private static final String KEY_BARITEM_PERFORMANCE = "fxyz_performance";

    /**
     * 广告空间租赁 标识
     */
    private static final String ADRENTAL = "fxyz_adrental";


    /**
     * 场馆租赁 标识
     */
    private static final String VENUERENTAL = "fxyz_venuerental";

    /**
     * 通信业务 标识
     */
    private static final String COMMUNICATIONBUSINES = "fxyz_communicationbusines";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(key_toolbar);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        ListSelectedRowCollection selectedRows = getSelectedRows();
        // Only the first selected row is used even when several are selected; with none selected
        // nothing happens.
        if (KEY_BARITEM_PERFORMANCE.equals(evt.getItemKey()) && selectedRows.size() > 0) {
            String billFormId = ((IListView) getView()).getBillFormId();
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            DynamicObject object = BusinessDataServiceHelper.loadSingle(primaryKeyValues[0], billFormId);
            // The identification chooses the flow in the switch below by string equality with the
            // three constants.
            String identification = object.get("fxyz_identification").toString();
            String fxyz_contractno = (String) object.get("fxyz_contractno");
            // Flow inputs in order: the contract number here, then the value 1 added inside each
            // case branch.
            List<Object> inputs = new ArrayList<>(1);
            inputs.add(fxyz_contractno);

            // Each branch starts a different named flow; the argument array always holds the flow
            // name first and the inputs list second.
            switch (identification){
                case ADRENTAL:
                    inputs.add(1);
                    DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[] { "advertising_space_rental_business_contract_information_fluc", inputs });
                break;

                case VENUERENTAL:
                    inputs.add(1);
                    DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[] { "venue_rental_business_contract_information_fult", inputs });
                    break;

                case COMMUNICATIONBUSINES:
                    inputs.add(1);
                    DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[] { "communication_business_contract_information_fult", inputs });
                break;


            }

        }



    }
}
