/*
 * Draws a bar chart of distinct online users per organization, and a click on one bar drills into
 * that organization's per-user online minutes. A return label restores the totals. The model field
 * fxyz_isdrill and the visibility of fxyz_return together hold the drill state: click sets both on
 * drill-down and clears both on return. afterCreateNewData draws the totals view, and
 * afterBindData hides the return label. Both views are redrawn into the same chart control
 * fxyz_barchartap27 through OnlineUserUtils.setBarData, from online records that
 * OnlineUserUtils.renderOnlineUserData supplies and that are grouped here in memory.
 */
package lbht.contract.ledgalm.formplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.chart.BarChart;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

import lbht.contract.ledgalm.utils.OnlineUserUtils;

public class OnlineUserDayDivisionChartFormPlugin extends AbstractFormPlugin{
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The return label and the chart both send their clicks to click below; the chart listener
        // is attached only when the control is a BarChart.
        Label returnlevel = this.getView().getControl("fxyz_return");
        returnlevel.addClickListener(this);
        Control _barchart= getControl("fxyz_barchartap27");
        if(_barchart instanceof BarChart){
            BarChart barchart =(BarChart) _barchart;
            barchart.addClickListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The page opens in the totals view, so the return label stays hidden until a drill-down
        // shows it.
        this.getView().setVisible(false,"fxyz_return");

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Both controls share this handler, so the key of the source control decides which branch
        // runs.
        String key=((Control)evt.getSource()).getKey();
        if(key.equals("fxyz_barchartap27")){
            ChartClickEvent e = (ChartClickEvent) evt;
            // Drill-down goes only one level deep: while the flag is true, further bar clicks are
            // ignored until return resets it.
            if(!Boolean.parseBoolean(getModel().getValue("fxyz_isdrill").toString())){
                // A chart click that carries no series name is ignored.
                if(e.getSeriesName()!=null){
                    getModel().setValue("fxyz_isdrill",true);
                    this.getView().setVisible(true,"fxyz_return");
                    // In the totals view the x-axis labels are organization names, so the clicked
                    // category name picks the organization whose users are charted next.
                    String name = e.getName();
                    List<String> userids=(new OnlineUserUtils()).getAllUsersOfOrg(name);
                    initChart(userids,"fxyz_barchartap27");
                }
            }
        }
        // Resetting the flag and hiding the label before redrawing puts the form back in the state
        // it had after first load.
        if(key.equals("fxyz_return")){
            getModel().setValue("fxyz_isdrill",false);
            this.getView().setVisible(false,"fxyz_return");
            List<Map<String,String>> userids=(new OnlineUserUtils()).getAllAllUsersOfOrgSyb();
            initTotalChart(userids);
        }

    }

    /**
     * 首次加载按组织机构统计在线人数
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //获取用户及其所属组织机构列表
        List<Map<String,String>> userids=(new OnlineUserUtils()).getAllAllUsersOfOrgSyb();
        //首次加载柱状图显示各组织机构的在线人数
        initTotalChart(userids);
    }

    private void initChart(List<String> userids,String barchartap) {
        // An empty userids list means queryData applies no user filter, so an organization with no
        // users charts every online record.
        Map<String, Object> map=queryData(userids);
        String name="分钟数";
        BarChart customchartap = getControl(barchartap);
        (new OnlineUserUtils()).setBarData(map,name,customchartap,"#ccffcc");
    }
    private void initTotalChart(List<Map<String,String>> userids) {
        // Unlike initChart, this always targets the single chart fxyz_barchartap27 and labels the
        // series as head counts.
        Map<String, Object> map=queryDataCount(userids);
        String name="人数";
        BarChart customchartap = getControl("fxyz_barchartap27");
        (new OnlineUserUtils()).setBarData(map,name,customchartap,"#ccffff");
    }

    /**
     * 统计内网用户所属组织机构的在线人数
     */
    private Map<String, Object> queryDataCount(List<Map<String,String>> userids) {
        // Each online record is tagged with the organization of the first user entry that has the
        // same userid. Records with no matching userid are dropped, and the tagged records are
        // then counted per organization.
        Map<String,Object> map=new HashMap<>();
        List<String> list =new ArrayList<>();
        List<Integer> chartdata =new ArrayList<>();
        //获取在线用户数据
        List<Map<String,Object>> datalist=(new OnlineUserUtils()).renderOnlineUserData();
        List<Map<String,Object>> data=new ArrayList<>();
        Map datamap=new HashMap<>();
        if(datalist.size()>0){
            //获取内网用户所属的组织机构
            datalist.forEach(t->{
                List<Map<String,String>> temp=userids.stream().filter(n->n.get("userid").toString().equals(t.get("userid").toString())).collect(Collectors.toList());
                if(temp.size()>0){
                    // Writing org into t changes the record map returned by renderOnlineUserData
                    // itself, and queryChartDataCount then reads that key.
                    t.put("org",temp.get(0).get("name").toString());
                    data.add(t);
                }
            });
        }
        datamap=queryChartDataCount(data);
        List<Integer> listtemp=new ArrayList<>();
        List<String> liststr=new ArrayList<>();
        // queryChartDataCount leaves the count and number keys absent when no organization
        // remains, so empty lists stand in and the chart gets empty series.
        chartdata.addAll(datamap.get("count")==null?listtemp:(List)datamap.get("count"));
        list.addAll(datamap.get("number")==null?liststr:(List)datamap.get("number"));
        map.put("chartData",chartdata);
        map.put("xasixData",list);
        // allnum is the number of matched records, not of distinct users: one user with three
        // records adds three.
        map.put("allnum",data.size());
        return map;

    }

    /**
     * Selects the online records whose userid is in userids, or all records when userids is empty.
     * It turns them into the per-user top-30 series plus the record count in allnum.
     */
    private Map<String, Object> queryData(List<String> userids) {
        List<String> list =new ArrayList<>();
        List<Integer> chartdata =new ArrayList<>();
        Map<String,Object> map=new HashMap<>();
        List<Map<String,Object>> listMap=new ArrayList<>();
        List<Map<String,Object>> datalist=(new OnlineUserUtils()).renderOnlineUserData();
        if(userids.size()>0){
            // Records with a null userid are skipped here, but the unfiltered branch below keeps
            // them.
            List<Map<String,Object>> temp=datalist.stream().filter(t->t.get("userid")!=null&&userids.contains(t.get("userid").toString())).collect(Collectors.toList());
            if(temp.size()>0){
                listMap.addAll(temp);
            }
        }else {
            listMap.addAll(datalist);
        }

        Map datamap= queryChartData(listMap);
        List<Integer> listtemp=new ArrayList<>();
        List<String> liststr=new ArrayList<>();
        chartdata.addAll(datamap.get("count")==null?listtemp:(List)datamap.get("count"));
        list.addAll(datamap.get("number")==null?liststr:(List)datamap.get("number"));
        map.put("chartData",chartdata);
        map.put("xasixData",list);
        map.put("allnum",listMap.size());
        return map;

    }

    private Map<String,Object> queryChartData(List<Map<String,Object>> object) {
        Map<String,Object> rmap=new HashMap<>();
        List<Map<String,Object>> list=new ArrayList<>();
        // Records with no username are excluded from the sums; the second check always holds once
        // the first passes.
        List<Map<String,Object>> temp=object.stream().filter(t->t.get("username")!=null&&t.get("username").toString()!=null).collect(Collectors.toList());
        //以用户id、姓名分组, 对每组的数据做求和处理
        Map<Object,Map<Object,Integer>> groupByMap =temp.stream()
                .collect(Collectors.groupingBy(e-> e.get("userid"),Collectors.groupingBy(e -> e.get("username"), Collectors.summingInt(e ->Integer.valueOf(e.get("onlinetime").toString())))));
        // Grouping is by userid and then by username, with onlinetime parsed as an int and summed,
        // so user u1 with records of 10 and 5 becomes one bar of 15. The bar label is the username
        // alone, so two userids sharing a name give two bars with the same label.
        groupByMap.forEach((k,g) ->{
            Map<Object,Integer> intsum=g;
            intsum.forEach((key,v) -> {
                Map<String,Object> map=new HashMap<>();
                map.put("number",key);
                map.put("count",Integer.valueOf(v.toString()));
                list.add(map);
            });
        });
        //按照消耗时间值降序
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                // Sorts descending by summed minutes so the limit below keeps the users with the
                // most time.
                Integer count1 = (Integer) o1.get("count");
                Integer count2 = (Integer) o2.get("count");
                return count2.compareTo(count1);
            }
        });
        List<String> number=new ArrayList<>();
        List<Integer> count=new ArrayList<>();
        //取出前30个
        List<Map<String,Object>> listtemp=list.stream().limit(30).collect(Collectors.toList());
        // Only the first 30 sorted entries are charted, and rmap gets its keys only inside this
        // loop, so an empty input returns an empty map.
        listtemp.forEach(l -> {
            number.add(l.get("number").toString());
            count.add(Integer.valueOf(l.get("count").toString()));
            rmap.put("number",number);
            rmap.put("count",count);
        });
        return rmap;

    }

    private Map<String,Object> queryChartDataCount(List<Map<String,Object>> object) {
        Map<String,Object> rmap=new HashMap<>();
        List<Map<String,Object>> list=new ArrayList<>();
        // Records lacking org or username are dropped before grouping.
        List<Map<String,Object>> temp=object.stream().filter(t->t.get("org")!=null&&t.get("org").toString()!=null&&t.get("username")!=null).collect(Collectors.toList());
        //以组织机构分组, 统计每组不重复的用户数
        Map<Object,List<Map<String,Object>>> group =temp.stream()
                .collect(Collectors.groupingBy(e-> e.get("org").toString()));
        group.forEach((k,g) ->{
            Map<String,Object> map=new HashMap<>();
            List<String> username=g.stream().map(o->{
                return o.get("username").toString();
            }).collect(Collectors.toList());
            // Distinct usernames are counted, so organization X with records A, A, B gives 2,
            // while organization Y with record C gives 1.
            Long intsum=username.stream().distinct().collect(Collectors.counting());
            map.put("number",k);
            map.put("count",Integer.valueOf(intsum.toString()));
            list.add(map);
        });
        //按照人数降序
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                // Orders organizations by user count, highest first.
                Integer count1 = (Integer) o1.get("count");
                Integer count2 = (Integer) o2.get("count");
                return count2.compareTo(count1);
            }
        });
        List<String> number=new ArrayList<>();
        List<Integer> count=new ArrayList<>();
        //取出前10个
        List<Map<String,Object>> listtemp=list.stream().limit(10).collect(Collectors.toList());
        // At most 10 organizations are kept; as above, rmap stays empty when there are none.
        listtemp.forEach(l -> {
            number.add(l.get("number").toString());
            count.add(Integer.valueOf(l.get("count").toString()));
            rmap.put("number",number);
            rmap.put("count",count);
        });
        return rmap;

    }
}
