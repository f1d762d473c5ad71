/*
 * Draws bar charts of each user's summed online minutes since the first day of the current month,
 * with one chart per tab. afterCreateNewData fills the all-users chart. tabSelected redraws the
 * chart of whichever tab is picked, first looking up that organization's users through
 * OnlineUserUtils.getAllUsersOfOrg. queryData loads fxyz_onlineuser records in the date window,
 * restricted to those users when there are any, and hands them to OnlineUserUtils.queryChartData
 * for grouping; setBarData then renders the series.
 */
package lbht.contract.ledgalm.formplugin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.chart.BarChart;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import lbht.contract.ledgalm.utils.OnlineUserUtils;

public class OnlineUserMonthChartFormPlugin extends AbstractFormPlugin implements TabSelectListener {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        List<String> userids=new ArrayList<>();
        //首次加载全部用户图表
        String barchartap="fxyz_barchartap2";
        // An empty list means no user filter, giving the same all-users chart that tab
        // fxyz_tabpageap5 shows.
        initChart(userids,barchartap);
    }
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getView().getControl("fxyz_tabap");
        // tabSelected is reached only through this listener, so without it tab changes would
        // redraw nothing.
        tab.addTabSelectListener(this);
    }
    /**
     *点击Tab切换事件
     */
    public void tabSelected(TabSelectEvent event) {
        // Each case pairs a tab key with its own chart control and, apart from fxyz_tabpageap5, an
        // organization name. Tab keys not listed leave all charts unchanged.
        String subTabKey = event.getTabKey();
        String name="";
        String barchartap="";
        List<String> userids=new ArrayList<>();
        switch (subTabKey) {
            case "fxyz_tabpageap5":
                barchartap="fxyz_barchartap2";
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap6":
                name="天康总部";
                barchartap="fxyz_barchartap5";
                //获取该组织机构下的用户
                List<String> tkzbtemp=(new OnlineUserUtils()).getAllUsersOfOrg(name);
                // When the organization has no users the list stays empty, and queryData then
                // charts every user rather than none.
                if(tkzbtemp.size()>0){
                    userids.addAll(tkzbtemp);
                }
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap4":
                name="蛋白油脂事业部";
                barchartap="fxyz_barchartap8";
                //获取该组织机构下的用户
                List<String> dbyztemp= (new OnlineUserUtils()).getAllUsersOfOrg(name);
                if(dbyztemp.size()>0){
                    userids.addAll(dbyztemp);
                }
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap2":
                name="食品养殖事业部";
                barchartap="fxyz_barchartap11";
                //获取该组织机构下的用户
                List<String> spyztemp= (new OnlineUserUtils()).getAllUsersOfOrg(name);
                if(spyztemp.size()>0){
                    userids.addAll(spyztemp);
                }
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap1":
                name="制药事业部";
                barchartap="fxyz_barchartap14";
                //获取该组织机构下的用户
                List<String> zytemp= (new OnlineUserUtils()).getAllUsersOfOrg(name);
                if(zytemp.size()>0){
                    userids.addAll(zytemp);
                }
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap3":
                name="农产品事业部";
                barchartap="fxyz_barchartap16";
                //获取该组织机构下的用户
                List<String> ncptemp=(new OnlineUserUtils()).getAllUsersOfOrg(name);
                if(ncptemp.size()>0){
                    userids.addAll(ncptemp);
                }
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap":
                name="饲料事业部（华北区）";
                barchartap="fxyz_barchartap19";
                //获取该组织机构下的用户
                List<String> slhbtemp=(new OnlineUserUtils()).getAllUsersOfOrg(name);
                if(slhbtemp.size()>0){
                    userids.addAll(slhbtemp);
                }
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap7":
                name="饲料事业部（西北区）";
                barchartap="fxyz_barchartap22";
                //获取该组织机构下的用户
                List<String> slxbtemp=(new OnlineUserUtils()).getAllUsersOfOrg(name);
                if(slxbtemp.size()>0){
                    userids.addAll(slxbtemp);
                }
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap8":
                name="担保业务";
                barchartap="fxyz_barchartap25";
                //获取该组织机构下的用户
                List<String> dbtemp=(new OnlineUserUtils()).getAllUsersOfOrg(name);
                if(dbtemp.size()>0){
                    userids.addAll(dbtemp);
                }
                initChart(userids,barchartap);
                break;
            default:
                break;
        }
    }

    private void initChart(List<String> userids,String barchartap) {
        Map<String, Object> map=queryData(userids);
        String name="分钟数";
        // The color is fixed for this monthly view, while the chart key varies with the tab.
        BarChart customchartap = getControl(barchartap);
        (new OnlineUserUtils()).setBarData(map,name,customchartap,"#ccccff");

    }

    private Map<String, Object> queryData(List<String> userids) {
        List<String> list =new ArrayList<>();
        List<Integer> chartdata =new ArrayList<>();
        Map<String,Object> map=new HashMap<>();
        SimpleDateFormat df2 = new SimpleDateFormat( "yyyy-MM-dd" );
        Calendar c = Calendar.getInstance();
        // Both bounds are yyyy-MM-dd strings, running from the first of this month through today's
        // date.
        QFilter filters =new QFilter("fxyz_logintime",">=",getFirstDayOfThisMonth());
        filters.and("fxyz_logintime","<=",df2.format(c.getTime()));
        // The in filter is added only for a non-empty list; an empty one leaves the query covering
        // all users.
        if(userids.size()>0){
            //根据选中的组织机构过滤查询内网用户数据
            filters.and("fxyz_userid","in",userids);
        }
        DynamicObject[] dynamicObjects= BusinessDataServiceHelper.load("fxyz_onlineuser","billno,fxyz_userid,fxyz_username,fxyz_onlinetime,fxyz_logintime",new QFilter[]{filters});
        // Grouping, sorting and trimming happen in OnlineUserUtils.queryChartData; missing count
        // or number keys in its result are replaced by empty lists below.
        Map datamap=(new OnlineUserUtils()).queryChartData(Arrays.asList(dynamicObjects));
        List<Integer> listtemp=new ArrayList<>();
        List<String> liststr=new ArrayList<>();
        chartdata.addAll(datamap.get("count")==null?listtemp:(List)datamap.get("count"));
        list.addAll(datamap.get("number")==null?liststr:(List)datamap.get("number"));
        map.put("chartData",chartdata);
        map.put("xasixData",list);
        // allnum counts loaded records, not distinct users.
        map.put("allnum",dynamicObjects.length);
        return map;

    }

    public static String getFirstDayOfThisMonth() {
        SimpleDateFormat df2 = new SimpleDateFormat( "yyyy-MM-dd" );
        Calendar calendar = Calendar.getInstance();
        // Adding zero months leaves the date unchanged, so only the day-of-month set below moves
        // it; any day in a month yields day 01 of that same month.
        calendar.add(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH,1);//设置为1号,当前日期既为本月第一天
        return df2.format(calendar.getTime());

    }

}
