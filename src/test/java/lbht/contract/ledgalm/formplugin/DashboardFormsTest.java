/*
 * Scripts the dashboard forms on dashboard-seed.json and compares each chart's describe() text,
 * which lists the x categories and each series with its values. Clicking a bar drills into that
 * category, and clicking a drilled bar resets the chart. The workbench pie switches between a
 * count series and an amount series. Session minutes come from the seed's @T placeholders, so each
 * user's minutes follow from how long ago the session began. Some tests change stored records and
 * reopen a form to see the charts recomputed.
 */
package lbht.contract.ledgalm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.FormView;
import host.Host;
import host.Seeds;
import host.Store;
import kd.bos.form.chart.Chart;

/** The dashboards on dashboard-seed.json (sessions 90, 45 and 30 minutes old) as user 100. */
class DashboardFormsTest {
    @BeforeEach
    void seed() {
        Seeds.load("dashboard-seed.json", 100);
    }

    private static String chart(String key) {
        // The control must be a Chart, otherwise the cast throws ClassCastException.
        return ((Chart) FormView.current().getControl(key)).describe();
    }

    private static void assertPrinted(List<String> out, String text) {
        // Reuses the ledger tests' line check, because this class loads a different seed and does
        // not extend that base.
        LedgerTestBase.assertPrinted(out, text);
    }

    @Test
    void departmentChartsDrillDownAndReset() {
        Host.script("open fxyz_departmentanalysis");
        assertEquals("x [租赁类, 工程项目类]; series \"\" [租赁类=100, 工程项目类=500]", chart("fxyz_bc_contract_claz_tk"));
        assertEquals("series \"\" [案件=1500, 纠纷=200]", chart("fxyz_pc_case_dby"));
        // Each chart gets one click: the two bar charts drill into a category and the case pie
        // splits into orgs.
        Host.script("chart fxyz_bc_contract_claz_tk 租赁类", "chart fxyz_bc_contract_type_db 工程项目类", "chart fxyz_pc_case_hb 案件");
        // Drilled-down points are labelled by their stored values, not by the category text.
        assertEquals("x [广告租赁]; series \"\" [41=100]", chart("fxyz_bc_contract_claz_tk"));
        assertEquals("x [蛋白油脂事业部]; series \"\" [first=500]", chart("fxyz_bc_contract_type_db"));
        assertEquals("series \"\" [天康总部=1000, 蛋白油脂事业部=500]", chart("fxyz_pc_case_hb"));
        // Clicking a point of a drilled chart takes it back to the top level. The type chart comes
        // back with its own top-level categories.
        Host.script("chart fxyz_bc_contract_claz_tk 广告租赁", "chart fxyz_bc_contract_type_db x", "chart fxyz_pc_case_hb 天康总部");
        assertEquals("x [租赁类, 工程项目类]; series \"\" [租赁类=100, 工程项目类=500]", chart("fxyz_bc_contract_claz_tk"));
        assertEquals("x [经常性经营合同, 工程项目类]; series \"\" [经常性经营合同=100, 工程项目类=500]", chart("fxyz_bc_contract_type_db"));
        assertEquals("series \"\" [案件=1500, 纠纷=200]", chart("fxyz_pc_case_hb"));
        // Row 1 of the list, clicked in the contract number column, opens contract 201 in a new
        // tab.
        assertPrinted(Host.script("link fxyz_bl_contract_tk 1 fxyz_contractno"), "show form fxyz_contractparameter [MainNewTabPage] pk 201");
    }

    @Test
    void workbenchCardsLineAndTogglingPie() {
        List<String> out = Host.script("open fxyz_personalmainpage");
        assertPrinted(out, "fxyz_waiting_task: text 3");
        assertPrinted(out, "fxyz_unread_msg: text 5");
        Calendar c = Calendar.getInstance();
        String now = new SimpleDateFormat("yyyy.MM").format(c.getTime());
        c.add(Calendar.MONTH, -1);
        String last = new SimpleDateFormat("yyyy.MM").format(c.getTime());
        // The line chart shows last month and this month as yyyy.MM plus a trailing empty
        // category. The expected text is built here from the clock, so it holds in any month.
        assertEquals("x [" + last + ", " + now + ", ]; series \"\" [" + last + "=2, " + now + "=1]", chart("fxyz_plc_self_project"));
        assertEquals("series \"数量\" [经常性经营合同=2, 工程项目类=2]", chart("fxyz_pc_self_bill_type"));
        // Clicking the pie while it shows counts switches it to amounts, and clicking again
        // switches it back.
        Host.script("chart fxyz_pc_self_bill_type 工程项目类 数量");
        assertEquals("series \"金额\" [经常性经营合同=150, 工程项目类=500]", chart("fxyz_pc_self_bill_type"));
        Host.script("chart fxyz_pc_self_bill_type 工程项目类 金额");
        assertEquals("series \"数量\" [经常性经营合同=2, 工程项目类=2]", chart("fxyz_pc_self_bill_type"));
        // Contract 203 counted 50 toward the first slice, so raising it to 50.5 moves that slice
        // from 150 to 150.5. Blanking type 46's number empties the line chart once the form is
        // reopened.
        Store.get().stored("fxyz_contractparameter", 203L).set("fxyz_amount", new BigDecimal("50.5"));
        Store.get().stored("fxyz_types", 46L).set("fxyz_ynumber", "");
        Host.script("open fxyz_personalmainpage", "chart fxyz_pc_self_bill_type 工程项目类 数量");
        assertEquals("x []; series \"\" []", chart("fxyz_plc_self_project"));
        assertEquals("series \"金额\" [经常性经营合同=150.5, 工程项目类=500]", chart("fxyz_pc_self_bill_type"));
        // Clicking the unread-message text opens the task center app on its message page.
        assertPrinted(Host.script("click fxyz_unread_msg"),
                "open app wftask appname=任务中心 appmainnumber=wf_msg_center customparameters={openPage=msg, billFormId=msg, tabType=2}");
    }

    @Test
    void dayChartsShowTodaysSessionsPerTabAndPerOrg() {
        Host.script("open fxyz_onlineuser_day", "tab fxyz_tabap fxyz_tabpageap4");
        // Minutes per user are sorted largest first, 90, 45 and 30, matching the seed's session
        // ages. The second chart leaves out the first user.
        assertEquals("x [张三, 赵六, 李四]; series \"分钟数\" [90, 45, 30]", chart("fxyz_barchartap"));
        assertEquals("x [赵六, 李四]; series \"分钟数\" [45, 30]", chart("fxyz_barchartap6"));
        Host.script("open fxyz_onlineuser_daydivision");
        assertEquals("x [蛋白油脂事业部, 天康总部]; series \"人数\" [2, 1]", chart("fxyz_barchartap27"));
        // Drilling into an org shows its users' minutes. The return button restores the org chart
        // and hides itself.
        List<String> out = Host.script("chart fxyz_barchartap27 天康总部 人数", "click fxyz_return");
        assertPrinted(out, "fxyz_barchartap27: chart x [张三]; series \"分钟数\" [90]");
        assertPrinted(out, "hidden: fxyz_return");
        assertEquals("x [蛋白油脂事业部, 天康总部]; series \"人数\" [2, 1]", chart("fxyz_barchartap27"));
    }

    @Test
    void weekAndMonthChartsSumTheOnlineRecords() {
        Host.script("open fxyz_onlineuser_week", "tab fxyz_tabap fxyz_tabpageap6");
        // The week and month charts sum the online records per user, largest first. The second
        // chart on each tab narrows to one user.
        assertEquals("x [李四, 张三]; series \"分钟数\" [40, 20]", chart("fxyz_barchartap1"));
        assertEquals("x [张三]; series \"分钟数\" [20]", chart("fxyz_barchartap4"));
        Host.script("open fxyz_onlineuser_month", "tab fxyz_tabap fxyz_tabpageap4");
        assertEquals("x [李四, 张三]; series \"分钟数\" [40, 20]", chart("fxyz_barchartap2"));
        assertEquals("x [李四]; series \"分钟数\" [40]", chart("fxyz_barchartap8"));
    }

    @Test
    void homePageOpensSitesListsAndTheLibrary() {
        // One script clicks through the home page's tabs, links and float menu, and each step
        // prints a line that is checked below.
        List<String> out = Host.script("open fxyz_firstpage", "tab tabap fxyz_tabpageap1", "tab tabap fxyz_tabpageap2",
                "tab tabap fxyz_tabpageap4", "click fxyz_vectorap", "click fxyz_knowledgebase", "item floatmenu fxyz_floatmenuitemap",
                "tab tabap fxyz_tabpageap");
        assertPrinted(out, "open url https://www.qcc.com/");
        assertPrinted(out, "fxyz_iframeap1: iframe src https://www.tianyancha.com/");
        assertPrinted(out, "show form list of fxyz_otherside bos_list [InContainer in fxyz_flexpanelap2 100%x100%]");
        assertPrinted(out, "login_api?user==TM4MDAwMDAwMDAM");
        assertPrinted(out, "show form list of fxyz_manage \"知识库\" [Modal]");
        assertPrinted(out, "show form fxyz_supervision [MainNewTabPage]");
        assertPrinted(out, "[fxyz_othersidelibr_layout] operation tda done [800]");
        // For user 101 the login link is printed with an empty user value.
        out = Host.script("user 101", "open fxyz_firstpage", "click fxyz_vectorap");
        assertTrue(out.get(out.size() - 1).endsWith("login_api?user="), out::toString);
    }
}
