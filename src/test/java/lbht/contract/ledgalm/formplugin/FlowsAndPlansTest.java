/*
 * Scripts workflow starts, the opinion and detail forms, the test-plan checks and the counterparty
 * library. It checks the flows recorded by Session, the stored fields and the printed lines.
 */
package lbht.contract.ledgalm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormView;
import host.Session;

/** Flows, opinions, details, plans and their validation, and the counterparty library. */
class FlowsAndPlansTest extends LedgerTestBase {

    @Test
    void pigeonholeStartsTheGeneralFlowsThenTheTypesOwn() {
        // Archives stored bill 52, then a new property-sales bill that is given its own
        // identification, number and status.
        run("load fxyz_adrental 52", "item tbmain fxyz_baritemap6", "open fxyz_propertysales", "set fxyz_identification fxyz_propertysales",
                "set fxyz_contractno HT-9", "set fxyz_status F", "item tbmain fxyz_baritemap6");
        // Each bill first starts the two general sync flows with its form id and number, then its
        // type's own flows. Ad rental starts one flow with the number and 1, and property sales
        // starts two.
        assertEquals("[flow started CMS_contract_information_sync [fxyz_adrental, HT-3], "
                + "flow started JCYG_contract_information_sync [fxyz_adrental, HT-3], "
                + "flow started advertising_space_rental_business_contract_information_fluc [HT-3, 1], "
                + "flow started CMS_contract_information_sync [fxyz_propertysales, HT-9], "
                + "flow started JCYG_contract_information_sync [fxyz_propertysales, HT-9], "
                + "flow started property_contract_information_sync [HT-9], "
                + "flow started property_contract_information_flut [HT-9]]", Session.flows().toString());
    }

    @Test
    void relieveOpinionSavesStatusH() {
        run("open fxyz_relieveopinion", "item tbmain bar_save", "item tbmain bar_close");
        // Saving stores status H on the new opinion, id 901, and closing leaves no current form.
        assertEquals("H", stored("fxyz_relieveopinion", 901, "fxyz_status"));
        assertEquals(null, FormView.current());
    }

    @Test
    void popDetailShowsTheDifferenceAndCloses() {
        List<String> out = run("open fxyz_popdetail fxyz_difference=12.5", "print", "click btncancel");
        assertPrinted(out, "model fxyz_difference=12.5");
        assertPrinted(out, "[fxyz_popdetail] closed");
    }

    @Test
    void planTestOpensTheTestFormFromListAndBill() {
        List<String> out = run("open fxyz_tdaplan_list", "item toolbar fxyz_btntest");
        // With no row selected, the test button must not print any error line.
        assertFalse(out.stream().anyMatch(l -> l.startsWith("error")), out::toString);
        out = run("select 700", "item toolbar fxyz_btntest", "load fxyz_tdaplan 700", "item tbmain fxyz_btntest");
        // The same modal must open twice, once from the list row and once from the loaded bill,
        // both times with plan 700.
        assertEquals(2, out.stream().filter(l -> l.contains("show form fxyz_cvp_tda_info [Modal 1380x780] params {tda_pk_id=700, tda_operate_type=tdatest}")).count());
    }

    @Test
    void savingAPlanValidatesCodeNameAndBusinessObject() {
        // Each save fills in one more field. P1 is already taken in the seed and the ledger object
        // already has a plan, so only the last save stores plan 901.
        List<String> out = run("open fxyz_tdaplan", "item tbmain bar_save", "set number P1", "item tbmain bar_save", "set number P2",
                "item tbmain bar_save", "set name 方案二", "item tbmain bar_save", "set businessobject fxyz_contractparameter",
                "item tbmain bar_save", "set businessobject fxyz_adrental", "item tbmain bar_save");
        assertPrinted(out, "tip: 方案编码不能为空,请先填写方案编码");
        assertPrinted(out, "tip: 方案编码已经存在,请重新输入");
        assertPrinted(out, "tip: 方案名称不能为空,请先填写方案名称");
        assertPrinted(out, "tip: 使用的业务对象不能为空,请先选择使用的业务对象");
        assertPrinted(out, "tip: 该业务对象已配置方案,请重新选择");
        assertEquals("fxyz_adrental", stored("cvp_tda_plan", 901, "businessobject"));
    }

    @Test
    void counterpartyLibraryRunsItsTdaOperationOnLoad() {
        List<String> out = run("load fxyz_othersidelibr_layout 800");
        // Loading the layout runs its operation with record id 800.
        assertPrinted(out, "operation tda done [800]");
    }
}
