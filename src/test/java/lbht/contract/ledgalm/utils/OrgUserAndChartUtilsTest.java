/*
 * Runs the org, permission, online-user and chart helpers on dashboard-seed.json, loaded as user
 * 100. Each test first moves contract parameter 202's charge date to now. Chart checks read
 * describe(): x-axis categories, then each series' name and values. sums() and sortedMaps() sort
 * map contents so expected strings don't depend on hash order.
 */
package lbht.contract.ledgalm.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Seeds;
import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.ChartType;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PointLineChart;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Annual contracts, level-two and permitted orgs, users of orgs, online time and the chart utilities on dashboard-seed.json. */
class OrgUserAndChartUtilsTest {
    @BeforeEach
    void seed() {
        Seeds.load("dashboard-seed.json", 100);
        // Setting the charge date to the current date keeps row 202 inside the current period
        // whenever the tests run.
        DynamicObject lastMonth = BusinessDataServiceHelper.loadSingle(202L, "fxyz_contractparameter");
        lastMonth.set("fxyz_chargedate", new java.util.Date());
        SaveServiceHelper.update(lastMonth);
    }

    /**
     * A TreeMap orders the keys, so e.g. ids 11 and 10 always print as "{10=..., 11=...}".
     */
    private static String sums(Map<String, java.util.DoubleSummaryStatistics> stats) {
        Map<String, Double> out = new java.util.TreeMap<>();
        stats.forEach((k, v) -> out.put(k, v.getSum()));
        return out.toString();
    }

    @Test
    void annualContractsFollowTheUsersPermissions() {
        // The same call gives different org ids per user: 102 in org 10 sees orgs 10 and 11, 100
        // in org 20 sees only 10, and 101 in org 11 sees only 11.
        RequestContext.get().setUser(102, 10);
        assertEquals("{10=100.0, 11=500.0}", sums(AccountSqlQueryUtils.queryAnnualContract()));
        RequestContext.get().setUser(100, 20);
        assertEquals("{10=100.0}", sums(AccountSqlQueryUtils.queryAnnualContract()));
        RequestContext.get().setUser(101, 11);
        assertEquals("{11=500.0}", sums(AccountSqlQueryUtils.queryAnnualContract()));
    }

    @Test
    void levelTwoOrgsAndPermittedOrgs() {
        // Eight level-two org ids are expected in ascending order. User 100 has permission on org
        // 10 only, and user 101 has no permitted org.
        assertEquals(Arrays.asList("10", "11", "12", "13", "14", "15", "16", "17"), AccountSqlQueryUtils.queryTowOrg());
        assertEquals(Arrays.asList(10L), PermissionsInformationUtil.getAllPermOrgs(100L));
        assertEquals(0, PermissionsInformationUtil.getAllPermOrgs(101L).size());
    }

    @Test
    void usersOfOrgsByNameWithTheirSuborgs() {
        OnlineUserUtils utils = new OnlineUserUtils();
        // Users are looked up by org name, and the name of the test says its suborgs are included.
        assertEquals(Arrays.asList("100", "102"), utils.getAllUsersOfOrg("天康总部"));
        assertEquals("[{name=蛋白油脂事业部, userid=101}, {name=蛋白油脂事业部, userid=103}]",
                sortedMaps(utils.getAllUsersOfOrgSyb("蛋白油脂事业部")));
        assertEquals(4, utils.getAllAllUsersOfOrgSyb().size());
    }

    private static String sortedMaps(List<Map<String, String>> maps) {
        List<String> out = new ArrayList<>();
        maps.forEach(m -> out.add(new java.util.TreeMap<>(m).toString()));
        return out.toString();
    }

    @Test
    void onlineTimeSummedPerUserAndDrawnAsBars() {
        OnlineUserUtils utils = new OnlineUserUtils();
        // Adds an online record for user id 101 with a different name and 5 of online time. It
        // comes back as its own entry, "李四改", with 5, rather than being added into another. The
        // three counts are expected in descending order.
        host.Store.get().loadSeed("{'fxyz_onlineuser':[{'id':5,'fxyz_userid':'101','fxyz_username':'李四改','fxyz_onlinetime':5}]}");
        Map<String, Object> data = utils.queryChartData(Arrays.asList(BusinessDataServiceHelper.load("fxyz_onlineuser", "id", null)));
        assertEquals(Arrays.asList("李四", "张三", "李四改"), data.get("number"));
        assertEquals(Arrays.asList(139, 50, 5), data.get("count"));
        BarChart chart = new BarChart();
        Map<String, Object> bars = new HashMap<>();
        bars.put("chartData", Arrays.asList(3, 1));
        bars.put("xasixData", Arrays.asList("a", "b"));
        // With the largest bar value 3, the y-axis maximum is expected to be 13. The colour given
        // is set on each data item.
        utils.setBarData(bars, "人数", chart, "#ccffff");
        assertEquals("x [a, b]; series \"人数\" [3, 1]", chart.describe());
        assertEquals(13, chart.getYAxes().get(0).getMax());
        assertEquals("#ccffff", ((ItemValue) chart.getSeries().get(0).getData().get(0)).getColor());
    }

    @Test
    void chartHelpersDrawWhatTheyAreGiven() {
        PieChart pie = new PieChart();
        LinkedHashMap<String, Number> grades = new LinkedHashMap<>();
        grades.put("A级", 3);
        grades.put("其他", 1);
        // PieChartHelper is expected to colour only the first item, leaving the second without a
        // colour.
        new PieChartHelper().drawChart(pie, grades);
        assertEquals("series \"相对方评级\" [A级=3, 其他=1]", pie.describe());
        assertEquals("#5470c6", ((ItemValue) pie.getSeries().get(0).getData().get(0)).getColor());
        assertEquals(null, ((ItemValue) pie.getSeries().get(0).getData().get(1)).getColor());
        PointLineChart line = new PointLineChart();
        new PointLineChartHelper().drawChart(line, grades, false, "数量");
        assertEquals("x [A级, 其他]; series \"数量\" [3, 1]", line.describe());
        PieChart rings = new PieChart();
        // Names, category lists and value lists are paired by index into one series each. Colours
        // are taken from the array by item position, so item 2 of the first series is blue.
        new PieChartUtil(rings).createPieSeries(Arrays.asList("数量", "金额"), Arrays.asList(Arrays.asList("甲", "乙"), Arrays.asList("甲")),
                Arrays.asList(Arrays.asList(BigDecimal.ONE, BigDecimal.TEN), Arrays.asList(BigDecimal.ONE)), new String[]{"red", "blue"}, "个");
        assertEquals("series \"数量\" [甲=1, 乙=10]; series \"金额\" [甲=1]", rings.describe());
        assertEquals("blue", ((ItemValue) rings.getSeries().get(0).getData().get(1)).getColor());
    }

    @Test
    void barChartUtilBuildsSingleAndGroupedBars() {
        HistogramChart chart = new HistogramChart();
        // The title and tip setters return the util itself, so they chain. createNewBar draws one
        // named series over the given categories.
        BarChartUtil util = new BarChartUtil(chart).initChartTitle("标题", "", null).initCharTip();
        util.createNewBar(Arrays.asList("一月", "二月"), null, new Number[]{1, 2}, "red", "数量", "个");
        assertEquals("x [一月, 二月]; series \"数量\" [1, 2]", chart.describe());
        // After createGroupBar, describe() shows only the two group series, not the earlier "数量"
        // series. createBarSeries then adds a third series whose item has no colour, because null
        // was passed.
        util.createGroupBar(Arrays.asList("一月"), Arrays.asList(new BigDecimal[]{BigDecimal.ONE}, new BigDecimal[]{BigDecimal.TEN}),
                Arrays.asList(util.new ChartGroup("甲", "a", "red", true, ChartType.bar, 0), util.new ChartGroup("乙", "b", "blue", true, ChartType.bar, 0)),
                "月份", "元");
        assertEquals("x [一月]; series \"甲\" [1]; series \"乙\" [10]", chart.describe());
        util.createBarSeries(Arrays.asList("一月"), Arrays.asList(BigDecimal.ONE), null, "丙");
        assertEquals(null, ((ItemValue) chart.getSeries().get(2).getData().get(0)).getColor());
        // SelectionUtil joins select items with commas and writes aliases as "x AS y" or "h.e AS
        // a".
        assertEquals("a,b", SelectionUtil.toAppend("a").append("b").toAppend());
        assertEquals("x AS y", SelectionUtil.alias("x", "y"));
        assertEquals("h.e AS a", SelectionUtil.pointAlias("h", "e", "a"));
    }
}
