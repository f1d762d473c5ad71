/*
 * Builds data for an online-user dashboard and draws it as a bar chart. renderOnlineUserData turns
 * the host's live sessions into one map per session, with the online time in minutes.
 * queryChartData totals online minutes per user from stored records and keeps the 30 largest.
 * setBarData draws one bar series from lists the caller supplies, using three private helpers that
 * set nested axis styles. The org methods resolve administrative organizations by exact name into
 * user id lists.
 */
package lbht.contract.ledgalm.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.ChartType;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.Position;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.session.SessionInfo;

/**
 * 在线用户数实时信息处理类
 */
public class OnlineUserUtils {

    private static  Log logger = LogFactory.getLog(OnlineUserUtils.class);

    /**
     * The host's online sessions, one map per session as makeLabBySession builds it.
     */
    public List<Map<String,Object>> renderOnlineUserData() {
        return makeLabBySession(SessionInfo.getOnlineSessions());
    }

    /**
     * Returns one map per session, in the list's order, with keys userid, username, org, tenant
     * and loginIp, plus logintime and onlinetime when a login time is present; a null list gives
     * an empty list.
     */
    private List<Map<String,Object>> makeLabBySession(List<SessionInfo> sessionList) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (sessionList != null) {
            // Taken once before the loop, so every session's online time is measured against the
            // same instant.
            Date currentTime = new Date();
            for (SessionInfo sessionInfo : sessionList) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("userid", sessionInfo.getUserId());
                map.put("username", sessionInfo.getUserName());

                String loginTimeInSession = sessionInfo.getLoginTime();
                // A blank login time leaves out both logintime and onlinetime, so consumers must
                // allow for either key being absent.
                if (loginTimeInSession != null && StringUtils.isNotBlank(loginTimeInSession)) {
                    Date loginTime = DateUtils.parseDate(loginTimeInSession);
                    // If parsing gives a date whose use throws, for example a null result, the
                    // exception is caught; onlinetime is left out while logintime is still
                    // recorded.
                    try {
                        // Whole minutes, truncated: a login at 10:00:00 read at 11:30:59 gives
                        // 5,459,000 ms / 60,000 = 90.
                        int onlineTime = (int) ((currentTime.getTime() - loginTime.getTime()) / (1000 * 60));
                        map.put("onlinetime", String.valueOf(onlineTime));
                    } catch (Exception e) {

                    }
                    map.put("logintime", loginTimeInSession);
                }
                map.put("org", sessionInfo.getOrgId());
                // Read from the current request context, not from the session, so every entry in
                // one call carries the same tenant.
                map.put("tenant", RequestContext.get().getAccountId());
                map.put("loginIp", sessionInfo.getLoginIP());
                list.add(map);
            }
        }
        return list;
    }

    /**
     * 按用户汇总在线时长，按时长倒序取前30条
     * @param object 在线记录
     * @return number为用户名列表，count为对应时长列表
     */
    public Map<String,Object> queryChartData(List<DynamicObject> object){
        Map<String,Object> rmap = new HashMap<String,Object>();
        List<Map<String,Object>> list=new ArrayList<>();
        // Records with a null fxyz_username are dropped before grouping.
        List<DynamicObject> temp = object.stream()
                .filter(t -> t.get("fxyz_username")!=null&&t.get("fxyz_username").toString()!=null)
                .collect(Collectors.toList());
        // Groups by user id, then by user name, and sums online minutes. Integer.valueOf throws if
        // fxyz_onlinetime is null or not numeric. Example: (id1, userA, 30), (id1, userA, 45),
        // (id2, userB, 20) gives id1 → {userA: 75} and id2 → {userB: 20}.
        Map<Object ,Map<Object, Integer>> groupByMap = temp
                .stream()
                .collect(Collectors.groupingBy(
                        e->e.get("fxyz_userid"),
                        Collectors.groupingBy(e->e.get("fxyz_username"),
                                Collectors.summingInt(e->Integer.valueOf(e.get("fxyz_onlinetime").toString()))  )));

        // Flattens the two levels into one entry per (id, name) pair, so a name shared by two ids
        // yields two entries; number holds the name, not the id.
        groupByMap.forEach((k,g)->{
            Map<Object, Integer> intsum = g;
            intsum.forEach((key,v)->{
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("number", key);
                map.put("count", Integer.valueOf(v.toString()));
                list.add(map);
            });
        });
        // Sorts by total, largest first. The sort is stable, so ties keep the order in which the
        // HashMap iteration produced them.
        Collections.sort(list,new Comparator<Map<String,Object>>(){
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                Integer count1=(Integer) o1.get("count");
                Integer count2=(Integer) o2.get("count");
                return count2.compareTo(count1);
            }
        });
        List<String> number = new ArrayList<String>();
        List<Integer> count = new ArrayList<Integer>();
        // Only the first 30 entries after sorting are kept. Both keys are put inside the loop, so
        // with no records the returned map has neither key.
        list.stream().limit(30).collect(Collectors.toList())
                .forEach(l->{
                    number.add(l.get("number").toString());
                    count.add(Integer.valueOf(l.get("count").toString()));
                    rmap.put("number", number);
                    rmap.put("count", count);
                });
        return rmap;
    }

    /**
     * 设置柱状图数据
     * @param map
     * @param name
     * @param customchartap
     */
    public void setBarData(Map<String,Object> map ,String name,BarChart customchartap,String itemColor) {
        // Expects bar values under chartData and matching category names under xasixData, in the
        // same order; both must be present.
        List<Integer> list = (List<Integer>) map.get("chartData");
        Integer[] bardata = list.toArray(new Integer[list.size()]);
        String leftBorder = "50px";
        String rightBorder = "40px";
        // Clears earlier series and axes so that a repeated call replaces the chart instead of
        // stacking onto it.
        customchartap.clearData();
        List<String> xasix =(List<String>) map.get("xasixData");
        BarSeries barseries = customchartap.createBarSeries(name);
        barseries.setData(getItemValue(bardata,itemColor));
        barseries.setType(ChartType.bar);
        barseries.setItemColor(itemColor);
        barseries.setBarWidth("25");
        Label label = new Label();
        label.setShow(true);
        label.setPosition(Position.top);
        label.setColor("#130c0e");
        barseries.setLabel(label);
        Axis xaxis=customchartap.createXAxis("", AxisType.category);
        // The same tick map hides ticks on both the x and the y axis.
        Map<String,Object> axisTick=new HashMap<>();
        axisTick.put("show", false);
        xaxis.setPropValue("axisTick", axisTick);
        xaxis.setCategorys(xasix);
        setAxisRotate(xaxis,"30");
        setBarColor(xaxis ,"#130c0e");
        customchartap.setMargin(Position.left,leftBorder);
        customchartap.setMargin(Position.right,rightBorder);
        Axis yaxis = customchartap.createYAxis(null, AxisType.value);
        yaxis.setPropValue("axisTick", axisTick);
        //获取最大值
        yaxis.setMax(list.size()>0?Collections.max(list)+10:0);
        setBarColor(yaxis,"#130c0e");
        setSplitBarColor(yaxis ,"#EEE9E9");
        customchartap.setShowTooltip(true);
        // Settings made above take effect only after refresh.
        customchartap.refresh();
    }


    /**
     * 获取数据对应的图形数据属性
     * @param data
     * @return
     */
    private ItemValue[] getItemValue(Integer[] data,String color) {
        // One item per value, in order, all with the same colour.
        ItemValue[] values = new ItemValue[data.length];
        for(int i= 0 ; i < data.length ; i ++ ) {
            values[i]=new ItemValue(data[i],color);
        }
        return values;
    }

    /**
     * 设置网格线颜色
     * @param axis
     * @param color
     */
    private void setSplitBarColor(Axis axis,String color){
        // Sets the splitLine property to {lineStyle: {color}}.
        Map<String,Object> splitBarMap = new HashMap<>();
        Map<String,Object> barStyleMap = new HashMap<>();
        barStyleMap.put("color",color);
        splitBarMap.put("lineStyle", barStyleMap);
        axis.setPropValue("splitLine", splitBarMap);
    }

    /**
     * 设置轴线颜色
     * @param axix
     * @param color
     */
    private void setBarColor(Axis axix ,String color) {
        Map<String,Object> axisbarMap = new HashMap<>();
        Map<String,Object> barStyleMap = new HashMap<>();
        barStyleMap.put("color",color);
        axisbarMap.put("lineStyle",barStyleMap );
        axix.setPropValue("axisLine",axisbarMap);
    }


    /**
     * 设置坐标轴标签旋转角度
     * @param axix
     */
    private void setAxisRotate(Axis axix  ,String angle) {
        // The angle is passed as a string, for example "30", under axisLabel.rotate.
        Map<String,Object> barStyleMap = new HashMap<>();
        barStyleMap.put("rotate",angle);
        axix.setPropValue("axisLabel",barStyleMap);
    }

    /**
     * Finds the bos_adminorg record whose name equals the argument exactly and returns the ids of
     * that organization's users as strings, in the iteration order of the returned set.
     */
    public List<String> getAllUsersOfOrg(String name){
        List<Long> orgIds = new ArrayList<Long>(1);
        QFilter qFilter=new QFilter("name", "=", name);
        DynamicObject dynamicObject = BusinessDataServiceHelper
                .loadSingle("bos_adminorg", "number,id,name",new QFilter[] {qFilter});
        // The primary key goes through its string form into a Long, which is the id type the user
        // service takes.
        orgIds.add(Long.valueOf(dynamicObject.getPkValue().toString()));
        Set<Long> userIds = UserServiceHelper.getAllUsersOfOrg(1, orgIds, true,false);
        List<String> userids = new ArrayList<>();
        for (Long userId : userIds) {
            userids.add(userId.toString());
        }
        return userids;
    }


    /**
     * Same lookup as getAllUsersOfOrg, but each id is paired with the queried organization name
     * under the key name.
     */
    public List<Map<String,String>> getAllUsersOfOrgSyb(String name){
        List<Long> orgIds = new ArrayList<Long>(1);
        QFilter qFilter=new QFilter("name", "=", name);
        DynamicObject dynamicObject = BusinessDataServiceHelper
                .loadSingle("bos_adminorg", "number,id,name",new QFilter[] {qFilter});
        orgIds.add(Long.valueOf(dynamicObject.getPkValue().toString()));
        Set<Long> userIds = UserServiceHelper.getAllUsersOfOrg(1, orgIds, true,false);
        List<Map<String,String>> userids = new ArrayList<>();
        for (Long userId : userIds) {
            Map<String,String> map = new HashMap<>();
            map.put("userid",userId.toString());
            map.put("name",name);
            userids.add(map);
        }
        return userids;
    }

    /**
     * Concatenates the users of seven fixed organization names, in the order they appear here. A
     * user who belongs to more than one of them appears once per organization.
     */
    public List<Map<String,String>> getAllAllUsersOfOrgSyb(){
        List<Map<String,String>> userids = new ArrayList<>();
        String name = "";
        name = "天康总部";
        List<Map<String,String>> tkzbtemp = getAllUsersOfOrgSyb(name);
        if(tkzbtemp.size() > 0){
            userids.addAll(tkzbtemp);
        }
        name = "蛋白油脂事业部";
        List<Map<String,String>> dbyztemp = getAllUsersOfOrgSyb(name);
        if(dbyztemp.size() > 0){
            userids.addAll(dbyztemp);
        }
        name = "食品养殖事业部";
        List<Map<String,String>> spyztemp = getAllUsersOfOrgSyb(name);
        if(spyztemp.size() > 0){
            userids.addAll(spyztemp);
        }
        name = "制药事业部";
        List<Map<String,String>> zytemp = getAllUsersOfOrgSyb(name);
        if(zytemp.size() > 0){
            userids.addAll(zytemp);
        }
        name = "农产品事业部";
        List<Map<String,String>> ncptemp = getAllUsersOfOrgSyb(name);
        if(ncptemp.size() > 0){
            userids.addAll(ncptemp);
        }
        //饲料事业部（华北区）
        name = "饲料事业部（华北区）";
        List<Map<String,String>> slhbtemp = getAllUsersOfOrgSyb(name);
        if(slhbtemp.size() > 0){
            userids.addAll(slhbtemp);
        }
        //饲料事业部（西北区）
        name = "饲料事业部（西北区）";
        List<Map<String,String>> slxbtemp = getAllUsersOfOrgSyb(name);
        if(slxbtemp.size() > 0){
            userids.addAll(slxbtemp);
        }

        return userids;
    }


}
