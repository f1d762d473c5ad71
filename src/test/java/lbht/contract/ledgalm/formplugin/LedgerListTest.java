/*
 * Scripts the toolbar items of the two ledger lists: closing, performance, borrowing, archiving
 * and views of source bills, plus list filters taken from open parameters. A status change on a
 * ledger contract is copied to its source bill, so both records are checked. Other bills keep
 * their status.
 */
package lbht.contract.ledgalm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormView;
import kd.bos.list.BillList;

/** The two ledger lists: their toolbar operations, custom filters and the performance flow. */
class LedgerListTest extends LedgerTestBase {

    @Test
    void closeAndPerformanceCopyTheStatusToTheSourceBill() {
        // Closing with nothing selected only shows a tip. Closing 200 copies D to its source bill
        // 50, while bill 51 stays B. One of the two performance attempts is refused with the tip,
        // and contract 202 keeps C.
        List<String> out = run("open fxyz_contractparameter_list", "item tbmain closeht", "select 200", "item tbmain closeht",
                "select 201", "item tbmain performance", "select 202", "item tbmain performance");
        assertPrinted(out, "tip: 请选择一行数据");
        assertEquals("D", stored("fxyz_contractparameter", 200, "fxyz_status"));
        assertEquals("D", stored("fxyz_adrental", 50, "fxyz_status"));
        assertEquals("B", stored("fxyz_adrental", 51, "fxyz_status"));
        assertPrinted(out, "tip: 合同为已归档,未履约状态，才可进行履约操作!");
        assertEquals("C", stored("fxyz_contractparameter", 202, "fxyz_status"));
    }

    @Test
    void ledgerOpensBorrowingArchiveAndSourceForms() {
        List<String> out = run("open fxyz_contractparameter_list", "select 200", "item tbmain view", "item tbmain putinafile");
        // The parent list shows contracts 200, 201 and 202, in that order.
        assertEquals("[200, 201, 202]", ((BillList) FormView.current().getParentView().getControl("billlistap")).getRows().stream()
                .map(r -> r.getPkValue().toString()).collect(java.util.stream.Collectors.toList()).toString());
        // Viewing the source opens its list filtered to the contract's bill number, and archiving
        // opens the annex form.
        assertPrinted(out, "show form list of fxyz_adrental [MainNewTabPage] params {billno=AD-1}");
        assertEquals("fxyz_contractparam_annex", FormView.current().formId);
        // Borrowing opens the new borrowing bill as an add-new modal with the borrow parameter.
        // The borrow-record item opens the borrowing list.
        out = run("close", "item tbmain fileborrow", "back", "item tbmain borrowrecord");
        assertPrinted(out, "[fxyz_contractparameter_list] billlistap: list fxyz_contractparameter read");
        assertPrinted(out, "show form fxyz_fileborrowprocnew \"档案借阅\" [Modal 800x600 ADDNEW] params {borrowOrRetur=borrow}");
        assertEquals("fxyz_fileborrowprocnew_list", FormView.current().formId);
    }

    @Test
    void customParamsNarrowTheLedger() {
        run("open fxyz_contractparameter_list fxyz_contractno=HT-3");
        // A contract number parameter leaves one row, and a counterparty parameter adds a filter
        // on the entry's counterparty name.
        assertEquals(1, ((BillList) FormView.current().getControl("billlistap")).getRows().size());
        List<String> out = run("open fxyz_contractparameter_list fxyz_inspectcontract=甲公司");
        assertPrinted(out, "fxyz_entryentity.fxyz_otherside.name = '甲公司'");
    }

    @Test
    void performanceStartsTheFlowOfTheContractsIdentification() {
        // With nothing selected, the performance item only refreshes the list and prints no error.
        List<String> out = run("open fxyz_contractparameter_list", "item toolbar fxyz_performance");
        assertPrinted(out, "[fxyz_contractparameter_list] billlistap: list fxyz_contractparameter read");
        assertFalse(out.stream().anyMatch(l -> l.startsWith("error")), out::toString);
        out = run("select 200", "item toolbar fxyz_performance");
        // Contract 200's identification picks the ad rental flow, which is started with its number
        // and 1.
        assertPrinted(out, "flow started advertising_space_rental_business_contract_information_fluc [HT-1, 1]");
    }

    @Test
    void oldListBorrowsReturnsArchivesAndColoursDates() {
        // One selected contract is refused because it is audited, while the other opens the old
        // borrowing form with number HT-2. Just opening that form leaves 201's borrow status at 0.
        List<String> out = run("open fxyz_contractparameter_oldlist", "select 202", "item tbmain fileborrow", "select 201",
                "item tbmain fileborrow");
        // Row 0's fxyz_delidatee cell is styled red.
        assertPrinted(out, "cell style row 0 fxyz_delidatee red");
        assertPrinted(out, "tip: 合同已审核，不可档案借阅");
        assertPrinted(out, "params {operID=fileborrow, operName=档案借阅, contractno=HT-2}");
        assertEquals("0", stored("fxyz_contractparameter", 201, "fxyz_borrowstatus"));
        // The second round borrows and returns, then closes 203 and archives 202. Closing copies D
        // to source bill 52, archiving sets 202 to G and opens the annex form, and 201 ends with
        // borrow status 1.
        out = run("back", "item tbmain fileborrow", "item tbmain fileretur", "back", "select 203", "item tbmain closeht",
                "select 202", "item tbmain putinafile");
        assertPrinted(out, "tip: 档案已被借阅");
        assertEquals("1", stored("fxyz_contractparameter", 201, "fxyz_borrowstatus"));
        assertEquals("D", stored("fxyz_contractparameter", 203, "fxyz_status"));
        assertEquals("G", stored("fxyz_contractparameter", 202, "fxyz_status"));
        assertEquals("D", stored("fxyz_adrental", 52, "fxyz_status"));
        assertEquals("fxyz_contractparam_annex", FormView.current().formId);
    }
}
