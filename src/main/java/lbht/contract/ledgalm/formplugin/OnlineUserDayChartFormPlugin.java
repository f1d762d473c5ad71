/*
 * Draws bar charts of online minutes per user. Each tab of fxyz_tabap maps to one organization
 * name and its own bar chart control, and a new form starts with the all-user chart. For a tab,
 * the organization's user ids filter the rows from renderOnlineUserData. queryChartData sums
 * onlinetime per user, sorts the sums in descending order and keeps the top 30. queryData then
 * packs the result under chartData, xasixData and allnum for setBarData. An empty id list means no
 * filtering.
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
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;

import lbht.contract.ledgalm.utils.OnlineUserUtils;

/**
 * 员工当日在线情况视图
 *
 */
public class OnlineUserDayChartFormPlugin extends AbstractFormPlugin implements TabSelectListener{
	
	@Override
    public void registerListener(EventObject event) {
		
		super.registerListener(event);
		Tab tab = this.getView().getControl("fxyz_tabap");
    	tab.addTabSelectListener(this);
	}

	@Override
	public void tabSelected(TabSelectEvent event) {
		String subTabKey = event.getTabKey();
		// Each case sets the organization name passed to getAllUsersOfOrg and the key of the chart
		// control that receives the result.
		String name="";
		String barchartap="";
		List<String> userids=new ArrayList<String>();
		switch(subTabKey) {
		case "fxyz_tabpageap5":
			barchartap="fxyz_barchartap";
			initChart(userids,barchartap);
			break;
		case "fxyz_tabpageap6":
			name="天康总部";
			barchartap="fxyz_barchartap3";
			List<String> tkzbtemp =new OnlineUserUtils().getAllUsersOfOrg(name);
			// If the organization returns no ids, userids stays empty and queryData skips
			// filtering, so this tab then shows every user, the same as the overall tab.
			if(tkzbtemp.size()>0) {
				userids.addAll(tkzbtemp);
			}
			initChart(userids,barchartap);
			break;
		case "fxyz_tabpageap4":
			name="蛋白油脂事业部";
			barchartap="fxyz_barchartap6";
			List<String> dbyztemp =new OnlineUserUtils().getAllUsersOfOrg(name);
			if(dbyztemp.size()>0) {
				userids.addAll(dbyztemp);
			}
			initChart(userids,barchartap);
			break;
		case "fxyz_tabpageap2":
			name="食品养殖事业部";
			barchartap="fxyz_barchartap9";
			List<String> spyztemp =new OnlineUserUtils().getAllUsersOfOrg(name);
			if(spyztemp.size()>0) {
				userids.addAll(spyztemp);
			}
			initChart(userids,barchartap);
			break;
		case "fxyz_tabpageap1":
			name="制药事业部";
			barchartap="fxyz_barchartap12";
			List<String> zytemp =new OnlineUserUtils().getAllUsersOfOrg(name);
			if(zytemp.size()>0) {
				userids.addAll(zytemp);
			}
			initChart(userids,barchartap);
			break;
		case "fxyz_tabpageap3":
			name="农产品事业部";
			barchartap="fxyz_barchartap15";
			List<String> ncptemp =new OnlineUserUtils().getAllUsersOfOrg(name);
			if(ncptemp.size()>0) {
				userids.addAll(ncptemp);
			}
			initChart(userids,barchartap);
			break;
		case "fxyz_tabpageap":
			name="饲料事业部（华北区）";
			barchartap="fxyz_barchartap18";
			List<String> slhbtemp =new OnlineUserUtils().getAllUsersOfOrg(name);
			if(slhbtemp.size()>0) {
				userids.addAll(slhbtemp);
			}
			initChart(userids,barchartap);
			break;
		case "fxyz_tabpageap7":
			name="饲料事业部（西北区）";
			barchartap="fxyz_barchartap23";
			List<String> slxbtemp =new OnlineUserUtils().getAllUsersOfOrg(name);
			if(slxbtemp.size()>0) {
				userids.addAll(slxbtemp);
			}
			initChart(userids,barchartap);
			break;
		case "fxyz_tabpageap8":
			name="担保业务";
			barchartap="fxyz_barchartap26";
			List<String> dbtemp =new OnlineUserUtils().getAllUsersOfOrg(name);
			if(dbtemp.size()>0) {
				userids.addAll(dbtemp);
			}
			initChart(userids,barchartap);
			break;
		// Tab keys not listed above draw no chart.
		default:
			break;
		}
		
		
		
	}

	//新建时显示全部员工的在线时长
	@Override
    public void afterCreateNewData(EventObject event) {
        super.afterCreateNewData(event);
        List<String> userids=new ArrayList<String>();
		// Fills the same chart as the overall tab, so data shows before any tab is selected.
		String barchartap="fxyz_barchartap";
		initChart(userids,barchartap);
    }

	private void initChart(List<String> userids, String barchartap) {
		// The series is labeled in minutes and colored by a fixed hex value; barchartap must name
		// a BarChart control on this form.
		Map<String,Object> map=queryData(userids);
		String name="分钟数";
		BarChart customchartap = this.getControl(barchartap);
		new OnlineUserUtils().setBarData(map,name,customchartap,"#ccff00");
	}
	
    /**
	 * 数据处理
	 */
	private Map<String, Object> queryData(List<String> userids) {
		List<String> list =new ArrayList<String>();
		List<Integer> chartdata=new ArrayList<Integer>();
		Map<String,Object> map=new HashMap<String, Object>();
		List<Map<String,Object> > listMap=new ArrayList<Map<String,Object> >();
		List<Map<String,Object> > datalist = new OnlineUserUtils().renderOnlineUserData();
		// Ids are matched by their string form, and rows with no userid are dropped, but only when
		// a filter list is given.
		if(userids.size()>0) {
			List<Map<String,Object> > temp = datalist.stream().filter(t -> (t.get("userid") != null && userids.contains(t.get("userid").toString()))).collect(Collectors.toList());
			if(temp.size()>0) {
				listMap.addAll(temp);
			}
		}else {
			listMap.addAll(datalist);
		}
		Map datamap= queryChartData(listMap);
		List<Integer> listtemp=new ArrayList<Integer>();
		List<String> liststr=new ArrayList<String>();
		// When no row survives, queryChartData returns a map without count or number, so empty
		// lists stand in and the chart gets empty series instead of null.
		chartdata.addAll((List<Integer>)(datamap.get("count")== null ? listtemp:datamap.get("count")));
		list.addAll((List<String>)(datamap.get("number")== null ?liststr:datamap.get("number")));
		map.put("chartData", chartdata);
		map.put("xasixData", list);
		// allnum counts filtered raw rows, not distinct users, so a user with several rows adds to
		// it more than once.
		map.put("allnum", listMap.size());
		return map;
	}
    /**
     * res数据处理
     */
    private Map<String,Object> queryChartData(List<Map<String,Object> > object) {
    	 Map<String,Object> rmap = new HashMap<>();
    	 List<Map<String,Object> > list =new ArrayList<Map<String,Object> >();
    	// Rows without a username are dropped before grouping, so they add no bar and no minutes.
    	List<Map<String,Object> > temp = object.stream().filter(
                 t -> (t.get("username") != null && t.get("username").toString() != null)

         ).collect(Collectors.toList());

          // Groups by userid, then by username, and sums onlinetime for each pair. For example,
          // rows (u1, A, 30) and (u1, A, 45) give 75. Each onlinetime must parse as an int, or
          // Integer.valueOf throws.
          Map<Object, Map<Object, Integer>> groupByMap = temp.stream().collect(
                  Collectors.groupingBy(
                          e -> e.get("userid"),
                          Collectors.groupingBy(
                                  e -> e.get("username"),
                                  Collectors.summingInt(e ->Integer.valueOf( e.get("onlinetime").toString()))
                          )
                  )
          );
          
          // Flattens the nested map into one entry per id and name pair, so a user id seen under
          // two names yields two bars.
          groupByMap.forEach((k, g) -> {
        	  Map<Object,Integer> intsum =g;
        	  intsum.forEach((key,v)->{
        		  Map<String,Object> map=new HashMap<String, Object>();
            	  map.put("number", key);
            	  map.put("count", Integer.valueOf(v.toString()));
            	  list.add(map);
              });
        	  
          });
          //降序排序
          Collections.sort(list, new Comparator<Map<String, Object>>() {
        		@Override
        		public int compare(Map<String, Object> o1, Map<String, Object> o2) {  
        			Integer count1 = (Integer) o1.get("count");
                    Integer count2 = (Integer) o2.get("count");
                    // 降序排序
                    return count2.compareTo(count1);
        		}
        	});
          List<String> number =new ArrayList<String>(); 
          List<Integer> count =new ArrayList<Integer>();
          //切片，只要前30名
          list.stream().limit(30).collect(Collectors.toList()).forEach(l->{
              number.add(l.get("number").toString());
              count.add(Integer.valueOf(l.get("count").toString()));
        	  rmap.put("number", number);
        	  rmap.put("count", count);
          });
          
          return rmap;
    }
 }
