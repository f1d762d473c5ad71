/*
 * Drives a personal workbench page with message card counts, a monthly bar chart of engineering
 * contracts and a pie chart of contract categories. registerListener makes this class the click
 * listener of ten message labels and the pie chart. afterCreateNewData queues a delayed client
 * callback for the card counts and draws both charts from a start date on the first of the current
 * month one year back. clientCallBack fills the labels from the message center and caches each
 * card's id under the label key, which click reads later to open the task app on the right tab. A
 * click on the pie chart instead redraws it, switching between count and amount.
 */
package lbht.contract.ledgalm.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;

import lbht.contract.ledgalm.common.BookConstant;
import lbht.contract.ledgalm.utils.PieChartUtil;
import lbht.contract.ledgalm.utils.PointLineChartUtil;
import lbht.contract.ledgalm.utils.SelectionUtil;

/**
 * 个人工作台表单插件
 *
 */
public class PersonalMainPageShowPlugin extends AbstractFormPlugin implements ClickListener {

    /**
     * 查询算法key
     */
    private static final String KEY_ALGO = "PersonalMainPageShowPlugin";

    /**
     * 消息卡片统计回调
     */
    private static final String KEY_DELAY_EVENT_CARD_STATISTICS = "main_card_statistics";

    /**
     * 缓存key
     */
    private static final String KEY_JUMP_ID = "jumpid";

    /**
     * 缓存key
     */
    private static final String KEY_JUMP_BILL_FORM_ID = "jumpbillFormId";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 消息卡片绑定点击事件
        Label labelWattingTask = this.getControl("fxyz_waiting_task");
        // Each label key here must also appear as a case in click, which derives the task tab from
        // it; a label missing there opens nothing.
        labelWattingTask.addClickListener(this);
        Label labelDoneTask = this.getControl("fxyz_done_task");
        labelDoneTask.addClickListener(this);
        Label labelDoingRequest = this.getControl("fxyz_doing_request");
        labelDoingRequest.addClickListener(this);
        Label labelDOneRequest = this.getControl("fxyz_done_request");
        labelDOneRequest.addClickListener(this);
        Label labelUnreadMsg = this.getControl("fxyz_unread_msg");
        labelUnreadMsg.addClickListener(this);
        Label labelAlarmsCount = this.getControl("fxyz_alarms_count");
        labelAlarmsCount.addClickListener(this);
        Label labelWarningCount = this.getControl("fxyz_warning_count");
        labelWarningCount.addClickListener(this);
        Label labelNotificationsCount = this.getControl("fxyz_notifications_count");
        labelNotificationsCount.addClickListener(this);
        Label labelAnnouncementCount = this.getControl("fxyz_announcement_count");
        labelAnnouncementCount.addClickListener(this);
        Label labelActivityMsg = this.getControl("fxyz_activity_msg");
        labelActivityMsg.addClickListener(this);

        // 当前工程合同占比
        PieChart pieChart = this.getControl("fxyz_pc_self_bill_type");
        // The pie chart shares the same click handler; click tells it apart by its control key and
        // treats that event as a ChartClickEvent.
        pieChart.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 延迟回调加载消息卡片统计
        this.getView().addClientCallBack(KEY_DELAY_EVENT_CARD_STATISTICS, 100);

        // 展现工程统计信息
        Calendar calendar = Calendar.getInstance();
        // The start date is the first day of the current month, one year back, written as year,
        // month and day with no separators.
        int year = calendar.get(Calendar.YEAR) - 1;
        // Calendar months count from zero, hence the +1.
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        // A one-digit month gets a leading zero so the string stays eight characters long; e.g.
        // month 3 becomes 03, so the date is the previous year followed by 0301.
        if (1 == month.length()) {
            month = "0" + month;
        }
        // Both chart queries compare createtime with this string, so they cover the same
        // twelve-month window.
        String startDate = year + "" + month + "01";

        // 当前工程合同数量
        this.showEngineeringContract(startDate);

        // 工程合同占比
        this.showContractTypeOnCountOrAmount(startDate, "数量");
    }

    public void clientCallBack(ClientCallBackEvent e) {
        // Only the card statistics callback queued in afterCreateNewData is handled; other
        // callbacks are ignored.
        if (KEY_DELAY_EVENT_CARD_STATISTICS.equals(e.getName())) {
            // The user id is parsed to a long and then turned back into a string, so it has to be
            // numeric.
            long userId = Long.parseLong(RequestContext.get().getUserId());
            // 获取卡片信息
            List<Map<String, Object>> msgCenterCardOptions = MessageCenterServiceHelper.getMsgCenterCardOptions(String.valueOf(userId));
            int size = msgCenterCardOptions.size();
            Map<String, Object> cardDataMap;
            for (int i = 0; i < size; i++) {
                cardDataMap = msgCenterCardOptions.get(i);
                String name = (String) cardDataMap.get("name");
                String count = String.valueOf(cardDataMap.get("count"));
                String id = (String) cardDataMap.get("id");
                // The card name is looked up in BookConstant.CONSTANT_MESSAGE_TYPE to get the key
                // of the label showing it; that same key is what click receives as the control
                // key.
                Label label = this.getControl(BookConstant.CONSTANT_MESSAGE_TYPE.get(name));
                label.setText(count);
                // Both cache entries are keyed by prefix plus label key and both hold the card id;
                // click reads them back as the page to open and as billFormId.
                this.getPageCache().put(SelectionUtil.point(KEY_JUMP_ID, BookConstant.CONSTANT_MESSAGE_TYPE.get(name)), id);
                this.getPageCache().put(SelectionUtil.point(KEY_JUMP_BILL_FORM_ID, BookConstant.CONSTANT_MESSAGE_TYPE.get(name)), id);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The control key decides the branch: the message labels set a tab, and the pie chart and
        // any other key set both maps to null.
        String key = ((Control) evt.getSource()).getKey();
        Map<String, Object> customParam = new HashMap<>();
        Map<String, Object> customparameters = new HashMap<>();
        // Task and request cards open tab 1 and the message cards open tab 2.
        switch (key) {
            case "fxyz_waiting_task":
            case "fxyz_done_task":
            case "fxyz_doing_request":
            case "fxyz_done_request":
                customparameters.put("tabType", 1);
                break;
            case "fxyz_unread_msg":
            case "fxyz_alarms_count":
            case "fxyz_warning_count":
            case "fxyz_notifications_count":
            case "fxyz_announcement_count":
            case "fxyz_activity_msg":
                customparameters.put("tabType", 2);
                break;

            // 工程合同
            case "fxyz_pc_self_bill_type":
                // The cast holds because only the pie chart control reaches this case.
                ChartClickEvent e = (ChartClickEvent) evt;
                String seriesName = e.getSeriesName();
                Calendar calendar = Calendar.getInstance();
                // Recomputes the same start date as afterCreateNewData so the redrawn chart keeps
                // the same window.
                int year = calendar.get(Calendar.YEAR) - 1;
                String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                if (1 == month.length()) {
                    month = "0" + month;
                }
                String startDate = year + "" + month + "01";
                // Clicking a series toggles the view: the count series redraws the chart by amount
                // and the amount series redraws it by count.
                if ("数量".equals(seriesName)) {
                    this.showContractTypeOnCountOrAmount(startDate, "金额");
                } else if ("金额".equals(seriesName)) {
                    this.showContractTypeOnCountOrAmount(startDate, "数量");
                }
                customParam = null;
                customparameters = null;
                break;
            default:
                customParam = null;
                customparameters = null;
                break;
        }
        // Null maps mean the click was on the chart or an unknown control, so no app is opened.
        if (null == customParam || null == customparameters) {
            return;
        }
        // The task app's metadata must be found; if it is not, a tip is shown and nothing opens.
        AppInfo app = AppMetadataCache.getAppInfo("wftask");
        if (app == null) {
            this.getView().showTipNotification(ResManager.loadKDString("跳转失败，请联系管理员", "MessageCenterCardPlugin_1", "bos-portal-plugin"));
            return;
        }
        // Values cached by clientCallBack for this label key; they stay null if the message center
        // returned no card for it.
        String id = this.getPageCache().get(SelectionUtil.point(KEY_JUMP_ID, key));
        String billFormId = this.getPageCache().get(SelectionUtil.point(KEY_JUMP_BILL_FORM_ID, key));
        customParam.put("id", id);
        customParam.put("billFormId", billFormId);
        customparameters.put("openPage", id);
        customparameters.put("billFormId", billFormId);
        customParam.put("view", this.getView());
        customParam.put("appmainnumber", app.getHomeNum());
        customParam.put("appname", app.getName());
        customParam.put("view", this.getView());
        customParam.put("customparameters", customparameters);
        // The app opens with customparameters nested inside customParam, carrying the tab type,
        // the page to open and billFormId.
        OpenPageUtils.openApp(app.getNumber(), null, customParam, this.getView());
    }


    /**
     * 当前工程统计
     *
     * @param startDate
     */
    private void showEngineeringContract(String startDate) {
        // Draws a bar for each month since startDate, counting the bills created in it across
        // every bill type listed under the 工程项目类 node of the type tree.
        PointLineChart pointlineChart = this.getControl("fxyz_plc_self_project");
        List<String> contractDate = new ArrayList<>();
        List<BigDecimal> contractCount = new ArrayList<>();

        // 查询类型树的最大层级
        DataSet maxLevelDataSet = QueryServiceHelper.queryDataSet(KEY_ALGO, "fxyz_types", "level", null, null).groupBy(null).max("level").finish();
        // Fallback depth used when the types table yields no maximum level.
        int level = 2;
        if (maxLevelDataSet.hasNext()) {
            // The deepest level of the type tree decides how many name terms the filter below
            // gets.
            level = maxLevelDataSet.next().getInteger("level");
        }
        maxLevelDataSet.close();

        QFilter qFilter = null;

        String parent = "";
        // Adds one OR term per level, each comparing the name reached through the current parent
        // path with 工程项目类; parent grows by one step each pass, so a level of 3 gives three terms.
        for (int i = 1; i <= level; i++) {
            if (null == qFilter) {
                qFilter = new QFilter(SelectionUtil.add(parent, "name"), "=", "工程项目类");
            } else {
                qFilter.or(new QFilter(SelectionUtil.add(parent, "name"), "=", "工程项目类"));
            }
            parent += SelectionUtil.add("parent", ".");
        }
        // Only types with a non-empty bill identification are kept, because each identification is
        // queried as an entity below.
        qFilter = qFilter.and(new QFilter("fxyz_ynumber", "is not null", null).and(new QFilter("fxyz_ynumber", "!=", "")));

        // 查询出 工程项目类 下面所有的相关单据标识
        DataSet dataSet = QueryServiceHelper.queryDataSet(KEY_ALGO, "fxyz_types", "fxyz_ynumber", qFilter.toArray(), null);

        // 创建日期过滤
        qFilter = new QFilter("createtime", ">=", startDate);

        // 汇总所有相关单据中的工程合同
        DataSet resultDataSet = null;

        // Each bill identification is queried as its own entity with the same createtime filter,
        // and its rows are reduced to a year.month string with a two-digit month, e.g. month 4
        // gives the year followed by .04.
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            String billIdentification = row.getString("fxyz_ynumber");
            if (null == resultDataSet) {
                // The first identification starts the result set; each later one is unioned onto
                // it.
                resultDataSet = QueryServiceHelper.queryDataSet(KEY_ALGO, billIdentification, "Year(createtime) createtimeyear, Month(createtime) createtimemonth", qFilter.toArray(), null)
                        .select("Cast(createtimeyear as String) + '.' + CASE WHEN createtimemonth < 10 THEN '0' + Cast(createtimemonth as String) ELSE Cast(createtimemonth as String) END createtime");
                continue;
            }
            resultDataSet = resultDataSet.union(QueryServiceHelper.queryDataSet(KEY_ALGO, billIdentification, "Year(createtime) createtimeyear, Month(createtime) createtimemonth", qFilter.toArray(), null)
                    .select("Cast(createtimeyear as String) + '.' + CASE WHEN createtimemonth < 10 THEN '0' + Cast(createtimemonth as String) ELSE Cast(createtimemonth as String) END createtime"));
        }


        // With no bill identification there is nothing to count, and the chart is drawn empty.
        if (null != resultDataSet) {
            // Grouping by the year.month string counts bills per month, and the zero-padded month
            // makes the string order also the time order.
            resultDataSet = resultDataSet.groupBy(new String[]{"createtime"}).count("count_rows").finish().orderBy(new String[]{"createtime"});
            Row row;
            while (resultDataSet.hasNext()) {
                row = resultDataSet.next();
                String creatdate = row.getString("createtime");
                int count = row.getInteger("count_rows");
                contractDate.add(creatdate);
                contractCount.add(new BigDecimal(count));
            }
            resultDataSet.close();
        }

        dataSet.close();

        // Months without bills are absent rather than zero, so the date axis can skip months.
        new PointLineChartUtil(pointlineChart).createNewBar(contractDate, contractCount, "red", "日期", "个");
    }


    /**
     * 按照数量或者金额进行展现合同占比
     *
     * @param startDate
     * @param type
     */
    private void showContractTypeOnCountOrAmount(String startDate, String type) {
        // Shows contract parameter records created since startDate, split by contract category
        // name, either as record counts or as summed amounts, depending on type.
        PieChart pieChart = this.getControl("fxyz_pc_self_bill_type");

        // 创建日期过滤
        QFilter qFilter = new QFilter("createtime", ">=", startDate);
        // Records whose contract category is 0 are left out.
        qFilter.and(new QFilter("fxyz_contractcategory", "!=", 0));

        // 查询出合同占比
        DataSet dataSet;

        // Any type other than 数量 or 金额 returns without drawing.
        if ("数量".equals(type)) {
            dataSet = QueryServiceHelper.queryDataSet(KEY_ALGO, "fxyz_contractparameter", SelectionUtil.point("fxyz_contractcategory", "name"), qFilter.toArray(), null);
            dataSet = dataSet.groupBy(new String[]{SelectionUtil.point("fxyz_contractcategory", "name")}).count("count_types").finish();
        } else if ("金额".equals(type)) {
            dataSet = QueryServiceHelper.queryDataSet(KEY_ALGO, "fxyz_contractparameter", new SelectionUtil(SelectionUtil.point("fxyz_contractcategory", "name")).add("fxyz_amount").toAdd(), qFilter.toArray(), null);
            // Amounts are summed per category under the same count_types alias used for counts, so
            // the reading loop below needs only one column name.
            dataSet = dataSet.groupBy(new String[]{SelectionUtil.point("fxyz_contractcategory", "name")}).sum("fxyz_amount", "count_types").finish();
        } else {
            return;
        }

        List<String> contractType = new ArrayList<>();
        List<BigDecimal> contractTypeCount = new ArrayList<>();

        Row row;
        while (dataSet.hasNext()) {
            row = dataSet.next();
            contractType.add(row.getString(SelectionUtil.point("fxyz_contractcategory", "name")));
            // Counts are read as integers and amount sums as decimals.
            contractTypeCount.add("数量".equals(type) ? new BigDecimal(row.getInteger("count_types")) : row.getBigDecimal("count_types"));
        }
        dataSet.close();

        // The unit is 元 for amounts and 个 for counts; type is passed as the first argument, and
        // click compares the clicked series name with these same two values to toggle.
        new PieChartUtil(pieChart).createPieSeries(type, contractType, contractTypeCount, type.equals("金额") ? "元" : "个");
    }
}
