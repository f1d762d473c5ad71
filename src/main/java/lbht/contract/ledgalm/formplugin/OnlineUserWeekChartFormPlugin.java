/*
 * Draws bar charts of each user's summed online minutes since Monday of the current week, with one
 * chart per tab. On first load the all-users chart is filled. tabSelected then redraws the chart
 * of the chosen tab, restricting the query to the users that OnlineUserUtils.getAllUsersOfOrg
 * returns for that tab's organization. queryData loads fxyz_onlineuser records from Monday through
 * today and passes them to OnlineUserUtils.queryChartData, and setBarData renders the result.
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

public class OnlineUserWeekChartFormPlugin extends AbstractFormPlugin implements TabSelectListener{
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getView().getControl("fxyz_tabap");
        // tabSelected is reached only through this listener.
        tab.addTabSelectListener(this);
    }
    /**
     *点击Tab切换事件
     */
    public void tabSelected(TabSelectEvent event) {
        // Each known tab key selects a chart control and, except fxyz_tabpageap5, an organization
        // name; unknown keys fall to default and redraw nothing.
        String subTabKey = event.getTabKey();
        String name="";
        String barchartap="";
        List<String> userids=new ArrayList<>();
        switch (subTabKey) {
            case "fxyz_tabpageap5":
                barchartap="fxyz_barchartap1";
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap6":
                name="天康总部";
                barchartap="fxyz_barchartap4";
                //获取该组织机构下的用户
                List<String> tkzbtemp=(new OnlineUserUtils()).getAllUsersOfOrg(name);
                // An organization with no users leaves userids empty, and queryData then draws
                // every user's records into that tab's chart.
                if(tkzbtemp.size()>0){
                    userids.addAll(tkzbtemp);
                }
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap4":
                name="蛋白油脂事业部";
                barchartap="fxyz_barchartap7";
                //获取该组织机构下的用户
                List<String> dbyztemp= (new OnlineUserUtils()).getAllUsersOfOrg(name);
                if(dbyztemp.size()>0){
                    userids.addAll(dbyztemp);
                }
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap2":
                name="食品养殖事业部";
                barchartap="fxyz_barchartap10";
                //获取该组织机构下的用户
                List<String> spyztemp= (new OnlineUserUtils()).getAllUsersOfOrg(name);
                if(spyztemp.size()>0){
                    userids.addAll(spyztemp);
                }
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap1":
                name="制药事业部";
                barchartap="fxyz_barchartap13";
                //获取该组织机构下的用户
                List<String> zytemp= (new OnlineUserUtils()).getAllUsersOfOrg(name);
                if(zytemp.size()>0){
                    userids.addAll(zytemp);
                }
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap3":
                name="农产品事业部";
                barchartap="fxyz_barchartap17";
                //获取该组织机构下的用户
                List<String> ncptemp=(new OnlineUserUtils()).getAllUsersOfOrg(name);
                if(ncptemp.size()>0){
                    userids.addAll(ncptemp);
                }
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap":
                name="饲料事业部（华北区）";
                barchartap="fxyz_barchartap20";
                //获取该组织机构下的用户
                List<String> slhbtemp=(new OnlineUserUtils()).getAllUsersOfOrg(name);
                if(slhbtemp.size()>0){
                    userids.addAll(slhbtemp);
                }
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap7":
                name="饲料事业部（西北区）";
                barchartap="fxyz_barchartap21";
                //获取该组织机构下的用户
                List<String> slxbtemp=(new OnlineUserUtils()).getAllUsersOfOrg(name);
                if(slxbtemp.size()>0){
                    userids.addAll(slxbtemp);
                }
                initChart(userids,barchartap);
                break;
            case "fxyz_tabpageap8":
                name="担保业务";
                barchartap="fxyz_barchartap24";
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

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        List<String> userids=new ArrayList<>();
        //首次加载全部用户图表
        String barchartap="fxyz_barchartap1";
        // This fills the same control as tab fxyz_tabpageap5, with all users since no user filter
        // is given.
        initChart(userids,barchartap);
    }

    private void initChart(List<String> userids,String barchartap) {
        Map<String, Object> map=queryData(userids);
        String name="分钟数";
        // The green color is fixed for this weekly view, while the chart key varies with the tab.
        BarChart customchartap = getControl(barchartap);
        (new OnlineUserUtils()).setBarData(map,name,customchartap,"#99ff99");

    }

    private Map<String, Object> queryData(List<String> userids) {
        List<String> list =new ArrayList<>();
        List<Integer> chartdata =new ArrayList<>();
        Map<String,Object> map=new HashMap<>();
        SimpleDateFormat df2 = new SimpleDateFormat( "yyyy-MM-dd" );
        Calendar c = Calendar.getInstance();
        // The window runs from this week's Monday to today, both as yyyy-MM-dd strings.
        QFilter filters =new QFilter("fxyz_logintime",">=",getMondayOfThisWeek());
        filters.and("fxyz_logintime","<=",df2.format(c.getTime()));
        // Only a non-empty list adds the in filter on fxyz_userid.
        if(userids.size()>0){
            //根据选中的组织机构过滤查询内网用户数据
            filters.and("fxyz_userid","in",userids);
        }
        DynamicObject[] dynamicObjects= BusinessDataServiceHelper.load("fxyz_onlineuser","billno,fxyz_userid,fxyz_username,fxyz_onlinetime,fxyz_logintime",new QFilter[]{filters});
        // Missing count or number keys in the returned map become empty lists below, which gives
        // an empty chart.
        Map datamap=(new OnlineUserUtils()).queryChartData(Arrays.asList(dynamicObjects));
        List<Integer> listtemp=new ArrayList<>();
        List<String> liststr=new ArrayList<>();
        chartdata.addAll(datamap.get("count")==null?listtemp:(List)datamap.get("count"));
        list.addAll(datamap.get("number")==null?liststr:(List)datamap.get("number"));
        map.put("chartData",chartdata);
        map.put("xasixData",list);
        // allnum is the number of loaded records, not of distinct users.
        map.put("allnum",dynamicObjects.length);
        return map;

    }
    public static String getMondayOfThisWeek() {
        SimpleDateFormat df2 = new SimpleDateFormat( "yyyy-MM-dd" );
        Calendar c = Calendar.getInstance();
        // Calendar numbers Sunday 1 through Saturday 7, so subtracting 1 and mapping Sunday's 0 to
        // 7 gives Monday 1 through Sunday 7.
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        // Moving back day_of_week minus 1 days lands on Monday: Monday moves 0 days, Wednesday (3)
        // moves back 2 and Sunday (7) moves back 6, so Sunday counts as the last day of the week.
        c.add(Calendar.DATE, -day_of_week + 1);
        return df2.format(c.getTime());

    }
}
