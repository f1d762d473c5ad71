/*
 * Opens each dashboard card form through the scripted host and checks its chart's categories,
 * series names and values. Monthly series are read as twelve points, oldest first. The last two
 * points are therefore last month and this month, and the final category must equal label(0). One
 * test edits a stored contract and clicks the chart's redraw control to see the changed data.
 */
package lbht.contract.ledgalm.card;

import static host.Seeds.label;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.FormView;
import host.Host;
import host.Seeds;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.Series;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Each dashboard card opened on its form, on report-seed.json (this and last month), as user 100. */
class CardFormsTest {
    @BeforeEach
    void seed() {
        Seeds.load("report-seed.json", 100);
    }

    /**
     * The chart is looked up on whatever form the open command made current.
     */
    private static Chart open(String formId, String chart) {
        Host.script("open " + formId);
        return FormView.current().getControl(chart);
    }

    /** The last two months of a monthly series: last month, this month. */
    private static List<Object> recent(Series s) {
        // Indices 10 and 11 assume exactly twelve monthly points. A shorter series throws
        // IndexOutOfBoundsException.
        return s.getData().subList(10, 12);
    }

    @Test
    void contractStatisticsLinePerSourceCategory() {
        Chart c = open("fxyz_card_contractstatistics", "fxyz_pointlinechartap");
        assertEquals(label(0), c.getXAxes().get(0).getCategorys().get(11));
        assertEquals("广告租赁", c.getSeries().get(0).getName());
        // The first source category has one contract last month and two this month. The second has
        // one last month and none this month.
        assertEquals(Arrays.asList(1, 2), recent(c.getSeries().get(0)));
        assertEquals(Arrays.asList(1, 0), recent(c.getSeries().get(1)));
    }

    @Test
    void contractAmountBarsPerOrgRedrawnOnClick() {
        Chart c = open("fxyz_card_contractamount", "fxyz_barchartap");
        assertEquals("总部", c.getSeries().get(0).getName());
        assertEquals("[50, 1099]", recent(c.getSeries().get(0)).toString());
        kd.bos.dataentity.entity.DynamicObject contract = BusinessDataServiceHelper.loadSingle(203L, "fxyz_contractparameter");
        contract.set("fxyz_amount", 1);
        SaveServiceHelper.update(contract);
        // Contract 203 counts 999 this month. Lowering it to 1 and clicking the control redraws
        // the chart, taking the total from 1099 to 1099 − 999 + 1 = 101.
        Host.script("click fxyz_vectorap");
        assertEquals("[50, 101]", recent(c.getSeries().get(0)).toString());
    }

    @Test
    void companySignQtyCountsSubjectCounterparties() {
        Chart c = open("fxyz_card_companysignqty", "fxyz_pointlinechartap");
        assertEquals("[甲公司, 丙公司]", c.getXAxes().get(0).getCategorys().toString());
        assertEquals("签订数量 [1, 1]", c.getSeries().get(0).getName() + " " + c.getSeries().get(0).getData());
    }

    @Test
    void contractTypeBarsInTheUsersOrgs() {
        Chart c = open("fxyz_card_contracttype", "fxyz_barchartap");
        // Only the user's orgs are counted, which leaves a single type with three contracts.
        assertEquals("x [广告租赁]; series \"类型数量\" [3]", c.describe());
    }

    @Test
    void statusDistributionPieAsText() {
        assertEquals("series \"合同状态分布统计\" [正常关闭=2, 已作废=1]",
                open("fxyz_card_statusdistribution", "fxyz_piechartap").describe());
    }

    @Test
    void statusMonthlyStackedBars() {
        Chart c = open("fxyz_card_statusmonthly", "fxyz_barchartap");
        assertEquals(Arrays.asList(0, 2), recent(c.getSeries().get(0)));
        assertEquals(Arrays.asList(1, 0), recent(c.getSeries().get(1)));
        assertTrue(c.describe().contains("stack total"));
    }

    @Test
    void counterpartyRatingPieReadsTheStatusDistribution() {
        // The rating pie shows the same counts as the status-distribution pie, under its own
        // series name.
        assertEquals("series \"相对方评级\" [正常关闭=2, 已作废=1]",
                open("fxyz_card_counterpartyrating", "fxyz_piechartap").describe());
    }
}
