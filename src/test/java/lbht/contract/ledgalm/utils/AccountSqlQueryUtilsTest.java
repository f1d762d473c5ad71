/*
 * Tests AccountSqlQueryUtils lookups, status updates, archiving, attachment and portal queries,
 * and yearly statistics against the in-memory Store. Before each test the store is emptied and
 * reseeded from a JSON literal in which every "Y-" becomes the current year. The request user is
 * set to 1 in org 10. Rows dated 2001 or 2020 therefore always fall outside the current year and
 * act as controls for the yearly counts. status() reloads a contract parameter row so a test can
 * see the status a call wrote back.
 */
package lbht.contract.ledgalm.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class AccountSqlQueryUtilsTest {
    /**
     * Both values come from the system clock when the class loads, so the seed dates and the
     * archive-date checks follow the day the tests run.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @BeforeEach
    void seed() {
        // Resetting first matters because several tests rewrite statuses, for example 102 to D or
        // 100 to G. Without it those changes would carry into the next test.
        Store.reset();
        // For example 'Y-03-01' becomes "<current year>-03-01", while '2001-06-01' on row 104 is
        // left as is.
        Store.get().loadSeed(("{"
                + "'bos_adminorg':[{'id':10,'name':'总部','enable':'1','status':'C'},{'id':11,'name':'分部','enable':'1','status':'C'},"
                + "  {'id':12,'name':'停用','enable':'0','status':'C'}],"
                + "'bos_user':[{'id':1,'name':'张三','phone':'13800000000'}],"
                + "'fxyz_contractcategory':[{'id':30,'number':'HTLB-001','name':'经常性经营合同'},{'id':31,'number':'HTLB-002','name':'其他'}],"
                + "'fxyz_duedays':[{'id':40,'fxyz_category':30,'fxyz_days':15,'status':'C','enable':'1'},"
                + "  {'id':41,'fxyz_category':31,'fxyz_days':99,'status':'A','enable':'1'}],"
                + "'fxyz_adrental':[{'id':50,'billno':'AD-1','fxyz_status':'C'}],"
                + "'fxyz_contractparameter':["
                + "  {'id':100,'fxyz_contractno':'HT-1','fxyz_identification':'fxyz_adrental','fxyz_billno':'AD-1','fxyz_status':'C','org':10,"
                + "   'fxyz_amount':100,'fxyz_chargedate':'Y-03-01','fxyz_contractcategory':30},"
                + "  {'id':101,'fxyz_contractno':'HT-1','fxyz_identification':'fxyz_adrental','fxyz_status':'D','org':10,'fxyz_amount':50,"
                + "   'fxyz_chargedate':'Y-04-01','fxyz_contractcategory':30},"
                + "  {'id':102,'fxyz_contractno':'HT-2','fxyz_status':'G','org':11,'fxyz_amount':70,'fxyz_chargedate':'Y-05-01',"
                + "   'fxyz_delidates':'2020-01-02','fxyz_contractcategory':31},"
                + "  {'id':103,'fxyz_contractno':'HT-3','fxyz_status':'G','org':11,'fxyz_amount':30,'fxyz_chargedate':'Y-06-01',"
                + "   'fxyz_contractcategory':30},"
                + "  {'id':104,'fxyz_contractno':'HT-4','fxyz_status':'G','org':10,'fxyz_amount':5,'fxyz_chargedate':'2001-06-01'}],"
                + "'fxyz_fileborrowprocess':[{'id':60,'fxyz_contractno':'HT-1','fxyz_accessmethod':'1','fxyz_borrowreason':'旧','createtime':'Y-01-01'},"
                + "  {'id':61,'fxyz_contractno':'HT-1','fxyz_accessmethod':'1','fxyz_borrowreason':'新','createtime':'Y-02-01'},"
                + "  {'id':62,'fxyz_contractno':'HT-1','fxyz_accessmethod':'2','fxyz_borrowreason':'还','createtime':'Y-03-01'}],"
                + "'fxyz_otherside':[{'id':70,'status':'C','enable':'1','createtime':'Y-02-01','fxyz_rating':'4'},"
                + "  {'id':71,'status':'C','enable':'1','createtime':'Y-03-01','fxyz_rating':'1'},"
                + "  {'id':72,'status':'C','enable':'0','createtime':'Y-03-01','fxyz_rating':'4'},"
                + "  {'id':73,'status':'C','enable':'1','createtime':'2001-03-01','fxyz_rating':'4'}],"
                + "'fxyz_casemanagement':[{'id':80,'fxyz_casestatus':'D','fxyz_handlingdate':'Y-02-01'},"
                + "  {'id':81,'fxyz_casestatus':'A','fxyz_handlingdate':'Y-02-01'},{'id':82,'fxyz_casestatus':'B','fxyz_handlingdate':'Y-12-31'},"
                + "  {'id':83,'fxyz_casestatus':'D','fxyz_handlingdate':'2001-02-01'}],"
                + "'bos_attachment':[{'id':90,'FBillType':'fxyz_adrental','FInterID':'50','FaliasFileName':'a.pdf','fcreatetime':'Y-01-01'},"
                + "  {'id':91,'FBillType':'fxyz_adrental','FInterID':'51','FaliasFileName':'b.pdf','fcreatetime':'Y-01-02'}],"
                + "'portal_group':[{'id':5,'name':'组'}],'portal_group_user_rel':[{'id':6,'user':1,'group':5}],"
                + "'portal_scheme_group':[{'id':7,'name':'方案一','number':'S1'},{'id':8,'name':'方案二','number':'S2'}]"
                + "}").replace("Y-", YEAR + "-"));
        // User 1 is the seeded user 张三, which is the name the archiving test expects as the
        // archive user.
        RequestContext.get().setUser(1, 10);
    }

    private static String status(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "fxyz_contractparameter").getString("fxyz_status");
    }

    @Test
    void lookUpsReadTheLedgerUsersAndBorrowRecords() {
        // The ledger is looked up by its id passed as text, and its contract number is read under
        // the name "contractno".
        DynamicObject account = AccountSqlQueryUtils.queryAccount("100");
        assertEquals("HT-1", account.getString("contractno"));
        assertEquals("fxyz_adrental", account.getString("fxyz_identification"));
        assertEquals("13800000000", AccountSqlQueryUtils.queryBosUser("1").getString("phone"));
        // Of the three HT-1 borrow records, 62 has access method '2' and 60 is older than 61. Only
        // 61 ('新') is expected back.
        List<DynamicObject> borrow = AccountSqlQueryUtils.queryDAJYLC("HT-1");
        assertEquals(1, borrow.size());
        assertEquals("新", borrow.get(0).getString("fxyz_borrowreason"));
        assertEquals(50L, AccountSqlQueryUtils.billView("fxyz_adrental", "AD-1").getLong("id"));
        // A bill number with no matching fxyz_adrental row should give null rather than an
        // exception.
        assertNull(AccountSqlQueryUtils.billView("fxyz_adrental", "AD-9"));
    }

    @Test
    void dueDaysOnlyFromAuditedEnabledRows() {
        // HTLB-001 is category 30, whose due-days row 40 is audited (C) and enabled, giving 15.
        // HTLB-002's row 41 is in status A, so 0 is expected, not 99.
        assertEquals(15, AccountSqlQueryUtils.queryDQTS("HTLB-001"));
        assertEquals(0, AccountSqlQueryUtils.queryDQTS("HTLB-002"));
    }

    @Test
    void closeSetsEveryListedContractToD() {
        // The id list mixes a Long and a String. Both ids must be handled, and row 100, which is
        // not listed, must keep status C.
        AccountSqlQueryUtils.queryJZHTGB(Arrays.asList(102L, "103"));
        assertEquals("D", status(102));
        assertEquals("D", status(103));
        assertEquals("C", status(100));
    }

    @Test
    void reportingRefusesAContractNotInC() {
        // Contract 102 is in status G, not C, so the refusal text is expected and the status must
        // stay G.
        assertEquals("已审核数据才可归档", AccountSqlQueryUtils.queryReportingBySubCenter("fxyz_adrental", "AD-1", "102", "HT-2"));
        assertEquals("G", status(102));
    }

    @Test
    void reportingArchivesAContractInC() {
        // Archiving 100 (in C) should move it to G and move 101, the other HT-1 row, from D to E.
        // It should also stamp today's date on both the ledger and source bill 50, and set that
        // bill to D.
        assertEquals("合同归档成功", AccountSqlQueryUtils.queryReportingBySubCenter("fxyz_adrental", "AD-1", "100", "HT-1"));
        assertEquals("G", status(100));
        assertEquals("E", status(101));
        DynamicObject contract = BusinessDataServiceHelper.loadSingle(100L, "fxyz_contractparameter");
        assertEquals(TODAY, DateUtil.formatDate(contract.getDate("fxyz_delidates")));
        DynamicObject source = BusinessDataServiceHelper.loadSingle(50L, "fxyz_adrental");
        assertEquals("D", source.getString("fxyz_status"));
        assertEquals(TODAY, DateUtil.formatDate(source.getDate("fxyz_delidates")));
    }

    @Test
    void archivingMarksTheLedgerAndItsSourceBill() {
        // The call is expected to return "G" while leaving the ledger in status B, flagged as
        // archived, with user 1 as archive user. Source bill 50 should also be in B. An unknown id
        // gives null.
        assertEquals("G", AccountSqlQueryUtils.archivedAllContract(100L));
        DynamicObject contract = BusinessDataServiceHelper.loadSingle(100L, "fxyz_contractparameter");
        assertEquals("B", contract.getString("fxyz_status"));
        assertTrue(contract.getBoolean("fxyz_is_archive"));
        assertEquals("张三", contract.getString("fxyz_archive_user.name"));
        assertEquals("B", BusinessDataServiceHelper.loadSingle(50L, "fxyz_adrental").getString("fxyz_status"));
        assertNull(AccountSqlQueryUtils.archivedAllContract(999L));
    }

    @Test
    void attachmentsByPrimaryKeyOrBillNumber() {
        // With true the key is the bill's primary key, matched against FInterID. With false it is
        // a bill number, so AD-1 finds bill 50 and only attachment 90, never 91 with FInterID 51.
        // An unknown number gives an empty list.
        assertEquals("a.pdf", AccountSqlQueryUtils.queryFJ("50", "fxyz_adrental", true).get(0).getString("FaliasFileName"));
        assertEquals(1, AccountSqlQueryUtils.queryFJ("AD-1", "fxyz_adrental", false).size());
        assertEquals(0, AccountSqlQueryUtils.queryFJ("AD-9", "fxyz_adrental", false).size());
    }

    @Test
    void portalGroupsSchemesAndOrgs() {
        // Group 5 is reached through relation 6 for user 1. Both scheme groups are returned. Only
        // the enabled orgs 10 and 11 are listed; org 12 is disabled.
        assertEquals(5L, AccountSqlQueryUtils.queryAuth(1L).get(0).getLong("groupid"));
        assertEquals(2, AccountSqlQueryUtils.querySchemeGroup().size());
        assertEquals(Arrays.asList("10", "11"), AccountSqlQueryUtils.queryOrgId());
    }

    @Test
    void yearlyStatistics() {
        // Executing contracts are summed per org name. 分部 gets 70 + 30 from rows 102 and 103, both
        // in status G this year. 总部 is absent: its only G row, 104, is dated 2001, and rows 100
        // and 101 are in C and D.
        Map<String, java.util.DoubleSummaryStatistics> executing = AccountSqlQueryUtils.queryExecutingContract();
        assertEquals(100.0, executing.get("分部").getSum());
        assertFalse(executing.containsKey("总部"));
        // 总部's 100 comes from row 100 and 分部's 30 from row 103, both category 30. Row 102,
        // category 31, adds nothing.
        Map<String, java.util.DoubleSummaryStatistics> rule = AccountSqlQueryUtils.queryYearRuleOperateContract();
        assertEquals(100.0, rule.get("总部").getSum());
        assertEquals(30.0, rule.get("分部").getSum());
        // The expected counts match the seed. Two othersides (70 and 71) are enabled and created
        // this year, and of those only 70 has rating '4'. One case is in status D this year (80;
        // 83 is 2001), and two are in status A or B (81, 82).
        assertEquals(2L, AccountSqlQueryUtils.queryOthersideContract().get("all"));
        assertEquals(1L, AccountSqlQueryUtils.queryDPXDFS().get("all"));
        assertEquals(1L, AccountSqlQueryUtils.queryYJCaseDisputeContract().get("all"));
        assertEquals(2L, AccountSqlQueryUtils.queryWJCaseDisputeContract().get("all"));
    }
}
