/*
 * Runs report forms through the Host script runner and checks two things: the rows of the current
 * form's report list and the lines the runner prints. The runner commands used are open, set, f7,
 * query, link, back and headfilter. rows() looks up the "reportlistap" control of whichever form
 * is current at call time. That means after a link or back it reads the newly shown form, not the
 * one the test opened. Every test starts from the data the @BeforeEach seed loads.
 */
package lbht.contract.ledgalm.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.FormView;
import host.Host;
import host.Seeds;
import kd.bos.entity.report.IReportListModel;
import kd.bos.report.ReportList;

/** The reports run through their forms by the runner, on report-seed.json, as user 100. */
class ReportFormsTest {
    /**
     * Reseeding before every test keeps rows added by one test, such as the AD-3 ledger row below,
     * out of the others.
     */
    @BeforeEach
    void seed() {
        Seeds.load("report-seed.json", 100);
    }

    /**
     * The control is fetched again on each call rather than cached, so assertions made after
     * "link" see the linked report's rows.
     */
    private static IReportListModel rows() {
        return ((ReportList) FormView.current().getControl("reportlistap")).getReportModel();
    }

    /**
     * A substring match: the check passes when any printed line contains the text, whatever else
     * that line holds.
     */
    private static boolean printed(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    @Test
    void agreementBookQueryDefaultsToTheLevelTwoOrgAndOpensTheBook() {
        // Opening and querying with no filters set expects one row, for the org named 总部, which
        // the method name calls the level-two default.
        Host.script("open fxyz_agreementbookquery", "query");
        assertEquals("总部", rows().getRowData(0).getString("fxyz_org.name"));
        assertEquals(1, rows().getRowCount());
        // The expected params text is compared literally, including key order and the empty
        // parentId, so a change in how the link builds or prints its parameters breaks this check.
        List<String> out = Host.script("link reportlistap 0 fxyz_stay_qty", "query");
        assertTrue(printed(out, "params {orgId=10, parentId=, contractcategoryId=30}"));
        assertEquals("fxyz_agreement_book", FormView.current().formId);
        assertEquals(3, rows().getRowCount());
        assertEquals("乙公司", rows().getRowData(1).getString("fxyz_otherside"));
    }

    @Test
    void agreementTypeCountLinksCarryTheRowIdsAndTheMonth() {
        // Setting fxyz_year to 2024-02-10 should make the link cover that whole month: 2024 is a
        // leap year, so the range expected below ends on 2024-02-29 at 23:59:59.
        Host.script("open fxyz_agreementtypecount", "set fxyz_year 2024-02-10", "query");
        assertEquals(3, rows().getRowCount());
        List<String> out = Host.script("link reportlistap 0 fxyz_agreement_qty");
        assertTrue(printed(out, "beginDate=2024-02-01, endDate=2024-02-29 23:59:59"));
        // "back" returns to the count report first, so the second link is made from row 1 of that
        // report and not from the opened detail form.
        out = Host.script("back", "link reportlistap 1 fxyz_otherside");
        assertTrue(printed(out, "agree_type_otherside=72, agree_type_orgtext=, agree_type_parent=41, agree_type_contractcategory=30"));
    }

    @Test
    void approveQueryNeedsAnApproverAndOpensTheBill() {
        // The f7 on the approver field is expected to print the root org (10). Clearing the
        // approver and querying must then give the empty-approver tip.
        List<String> out = Host.script("open fxyz_approvequeryrpt", "f7 fxyz_approverseq", "set fxyz_approverseq null", "query");
        assertTrue(printed(out, "root org 10"));
        assertTrue(printed(out, "tip: 审批人不能为空!"));
        // With approver 100 and org 10 set, linking the bill number of row 0 should open
        // fxyz_adrental modally in view mode for primary key 50.
        out = Host.script("set fxyz_approverseq 100", "set fxyz_orgseq 10", "query", "link reportlistap 0 billno");
        assertTrue(printed(out, "show form fxyz_adrental [Modal VIEW] pk 50"));
    }

    @Test
    void contractDetailsPickersRowsAndSubContracts() {
        // The two f7 pickers are expected to restrict contract types to level 1 and parties to
        // rows with fxyz_isthesubject = 1. Row 0 joins its bill numbers with a comma.
        List<String> out = Host.script("open fxyz_contractdetailsrpt", "f7 fxyz_contracttypesseq", "f7 fxyz_partyseq", "query");
        assertTrue(printed(out, "f7 fxyz_contracttypesseq filters [level = 1]"));
        assertTrue(printed(out, "f7 fxyz_partyseq filters [fxyz_isthesubject = 1]"));
        assertEquals("AD-1,AD-2", rows().getRowData(0).getString("fxyz_fids"));
        // Linking the joined bill numbers switches to the sub-contract details report; the extra
        // "query" runs it there.
        Host.script("link reportlistap 0 fxyz_fids", "query");
        assertEquals("fxyz_subcontdetailsrpt", FormView.current().formId);
        assertEquals("子合同", rows().getRowData(0).getString("fxyz_subcontractname"));
    }

    @Test
    void contractDetailsDropRepeatedBillNumbers() {
        // Adds one ledger row whose two otherside entries both name party 70. The head filter on
        // fxyz_masterslave = 副 below isolates it from the seeded rows.
        host.Store.get().loadSeed("{'fxyz_contractrptdata':[{'id':403,'billno':'AD-3','fxyz_types':43,'fxyz_category':30,'fxyz_totalamount':30,"
                + "'fxyz_masterslave':'副','fxyz_subcontractnum':4,'fxyz_status':'C','creator':100,'fxyz_buyer':101,'fxyz_org':10,"
                + "'fxyz_othersideentry':[{'fxyz_party':70},{'fxyz_party':70}]}]}");
        Host.script("open fxyz_contractdetailsrpt", "headfilter fxyz_masterslave = 副", "query");
        // Despite the two entries, the bill number appears once and the contract count is 1. The
        // sub-contract number (4) and the amount ("30") are expected as stored.
        assertEquals("AD-3", rows().getRowData(0).getString("fxyz_fids"));
        assertEquals(1, rows().getRowData(0).getInt("fxyz_contractnum"));
        assertEquals(4, rows().getRowData(0).getInt("fxyz_subcontractnum"));
        assertEquals("30", rows().getRowData(0).getString("fxyz_amount"));
    }
}
