/*
 * Reads the contract type, number and status from the current bill and, when the archiving toolbar
 * item is clicked, starts integration flows through the "isc" IscFlowService "start" call. Two
 * shared flows run for every contract, with type and number as inputs. Then the contract type
 * picks one more flow, which gets the number alone. The two sales types also start a second flow
 * when status is "F", and the three rental-style types append the integer 1 before their flow. A
 * type matching no case starts only the two shared flows.
 */
package lbht.contract.ledgalm.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Archives contract information by starting the integration sync flows
 */
public class PigeonholeFormPlugin extends AbstractFormPlugin {

    //region Filed

    /**
     * toolbar-tbmain
     */
    private static final String key_baritem = "tbmain";

    /**
     * toolbar-Free file archiving
     */
    private static final String key_baritem_BARITEMAP6 = "fxyz_baritemap6";

    /**
     * Carport transactions
     */
    private static final String key_baritem_PARKINGSPACESALES = "fxyz_parkingspacesales";

    /**
     * property sales
     */
    private static final String key_baritem_PROPERTYSALES = "fxyz_propertysales";

    /**
     * Municipal Property Service
     */
    private static final String key_baritem_CITYPROPERTYSERVICES = "fxyz_citypropertyservices";

    /**
     * business property
     */
    private static final String key_baritem_COMMERCIALPROPERTY = "fxyz_commercialproperty";

    /**
     * property consultancy
     */
    private static final String key_baritem_propertyconsultancy = "fxyz_propertyconsultancy";

    /**
     * Special Property Service
     */
    private static final String key_baritem_PROPERTYSPECIAL = "fxyz_propertyspecial";

    /**
     * Residential Property Service
     */
    private static final String KEY_BARITEM_RESIDENTIALPROPERTY = "fxyz_residentialproperty";

    //endregion Filed

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the "tbmain" toolbar is registered, so itemClick fires just for its items. The
        // other key_baritem constants are matched against the contract type field, not against
        // toolbar items.
        this.addItemClickListeners(key_baritem);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Any other toolbar item does nothing here after the base handler.
        super.itemClick(evt);

        //Free file archiving
        if (key_baritem_BARITEMAP6.equals(evt.getItemKey())) {

            //contract type
            String billType = (String) this.getModel().getValue("fxyz_identification");

            //contract number
            String billNumber = (String) this.getModel().getValue("fxyz_contractno");

            //contract status
            String status = (String) this.getModel().getValue("fxyz_status");


            //Filing does not distinguish between different contract types
            List<Object> inputs = new ArrayList<>(2);
            // The shared flows get a two-element list with the type first and the number second.
            inputs.add(billType);
            inputs.add(billNumber);
            // Each call passes the flow number and its input list as a two-element Object array.
            // The CMS and JCYG flows start one after the other, before the type-specific flow.
            DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{"CMS_contract_information_sync", inputs});
            DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{"JCYG_contract_information_sync", inputs});

            //Different contract types have different synchronization interfaces
            List<Object> input = new ArrayList<>(1);
            // A separate list lets the type-specific flows receive only the number. The three
            // rental-style cases add 1 to it, making it [number, 1].
            input.add(billNumber);

            //Judging by contract type
            switch (billType) {
                // The contract type must be non-null, since switching on a null String throws
                // NullPointerException. The constants declared below the method can serve as case
                // labels because they are static final String literals. For example, type
                // "fxyz_parkingspacesales" with status "F" starts four flows in all: the two
                // shared ones, this sync flow and the flut flow.
                case key_baritem_PARKINGSPACESALES: //Carport transactions
                    DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{"space_sales_contract_information_sync", input});
                    // The status must be non-null for this type. Any status other than "F" starts
                    // only the sync flow.
                    if (status.equals("F")) {
                        DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{"space_sales_contract_information_flut", input});
                    }
                    break;
                case key_baritem_PROPERTYSALES: //property sales
                    DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{"property_contract_information_sync", input});
                    // This follows the same rule as parking-space sales: status "F" adds the flut
                    // flow after the sync flow.
                    if (status.equals("F")) {
                        DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{"property_contract_information_flut", input});
                    }
                    break;
                // The service types from here through the residential case each start exactly one
                // sync flow with [number] and never read the status.
                case key_baritem_CITYPROPERTYSERVICES: //Municipal Property Service
                    DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{"City_property_contract_information_sync", input});
                    break;
                case key_baritem_COMMERCIALPROPERTY: //business property
                    DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{"Commercial_property_contract_information_sync", input});
                    break;
                case key_baritem_propertyconsultancy: //property consultancy
                    DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{"Property_consultant_contract_information_sync", input});
                    break;
                case key_baritem_PROPERTYSPECIAL: //Special Property Service
                    DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{"Property_special_contract_information_sync", input});
                    break;
                case KEY_BARITEM_RESIDENTIALPROPERTY: //Residential Property Service
                    DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{"Residential_property_contract_information_sync", input});
                    break;
                case ADRENTAL: //advertising space leasing business
                    // The list is created anew on each click, so adding 1 here always yields
                    // exactly [number, 1].
                    input.add(1);
                    DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{"advertising_space_rental_business_contract_information_fluc", input});
                    break;
                case VENUERENTAL: //venue rental business
                    // As with advertising space, the list becomes [number, 1] before the flow
                    // starts.
                    input.add(1);
                    DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{"venue_rental_business_contract_information_fult", input});
                    break;
                case COMMUNICATIONBUSINES: //communication business
                    input.add(1);
                    DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{"communication_business_contract_information_fult", input});
                    break;
            }
        }
    }

    //region constant
    //advertising space leasing business;venue rental business;communication business
    /**
     * advertising space rental business
     */
    private static final String ADRENTAL = "fxyz_adrental";
    /**
     * venue rental business
     */
    private static final String VENUERENTAL = "fxyz_venuerental";
    /**
     * communication business
     */
    private static final String COMMUNICATIONBUSINES = "fxyz_communicationbusines";

    //endregion constant

}
