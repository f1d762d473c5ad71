/*
 * Draws one filled line series on the PointLineChart control passed to the constructor.
 * createNewBar runs the full sequence: initChart clears the control and installs the
 * axis-triggered tooltip with its script formatter, then the series, the category X axis and the
 * value Y axis are built, and refresh is called last so the control receives everything at once.
 * The series and both axes are kept in fields so callers can adjust them through the getters
 * afterwards. The builder methods return this so calls can be chained.
 */
package lbht.contract.ledgalm.utils;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.GradientItem;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;

public class PointLineChartUtil {

	
	private PointLineChart mChart;
	private LineSeries mSeries; 
	private Axis xAxis;
	private Axis yAxis;
	
	public PointLineChartUtil(PointLineChart control) {
		mChart = control;
	}
	
	/**
	 * Expects xClass to have at least as many entries as yData, and each category to hold a year
	 * in its first four characters and a month at zero-based positions 5 to 6, which is what the
	 * tooltip script reads. The caller's xClass list is changed, because createXAxis appends an
	 * empty category to it.
	 */
	public PointLineChartUtil createNewBar(List<String> xClass, List<BigDecimal> yData, String yColor, String xName, String yUnit) {
		initChart();	
		createLineBarSeries(xClass, yData, yColor, xName);
		createXAxis(xClass, xName);
		createYAxis(yUnit);
		mChart.refresh();	
		return this;
	}
	
	public PointLineChartUtil createLineBarSeries(List<String> xClass, List<BigDecimal> yData, String yColor, String xName) {
		LineSeries lineSeries = mChart.createLineSeries("");
		// There is one ItemValue per yData entry, named by the category at the same index. A
		// shorter xClass throws IndexOutOfBoundsException, while extra categories get no point.
		ItemValue[] lObjectItemValue = new ItemValue[yData.size()];
		for (int i =0 ;i < yData.size(); i++) {
			lObjectItemValue[i] = new ItemValue(xClass.get(i), yData.get(i), yColor);
		}
		lineSeries.setData(lObjectItemValue);
		lineSeries.setLineColor("#66ccff");
		// Two gradient stops at offsets 0 and 1 make the area under the line blend from the first
		// colour to the second.
		ArrayList<GradientItem> items = new ArrayList<GradientItem>();
		GradientItem e = new GradientItem();
		e.setColor("#a18cd1");
		e.setOffset(0);
		items.add(e);
		e = new GradientItem();
		e.setColor("#fbc2eb");
		e.setOffset(1);
		items.add(e);
		lineSeries.setAreaColor(0, 0, 0, 1, items);
		lineSeries.setAnimationDuration(1000);
		mSeries = lineSeries;
		return this;
	}
	
	public PointLineChartUtil createXAxis(List<String> xClass, String xName) {
		Axis x = mChart.createXAxis("", AxisType.category);
		// An empty category is added after the data categories, so the axis has one slot more than
		// there are points. With boundaryGap false, that blank slot takes the right edge, and the
		// tooltip script returns an empty string when it is hovered.
		xClass.add("");
		x.setCategorys(xClass);
		Map<String, Object> xAxisPointer = Maps.newHashMap();
		xAxisPointer.put("show", true);
		xAxisPointer.put("type", "line");
		x.setPropValue("axisPointer", xAxisPointer);
		
		Map<String, Object> xMapData = new HashMap<>();
		xMapData.put("formatter", "{value}");
		x.setPropValue("axisLabel", xMapData);
		
		Map<String, Object> axisTick = new HashMap<>();
		axisTick.put("interval", 0);
		axisTick.put("show",true);
		x.setPropValue("axisTick",axisTick );
		
		Map<String, Object> axisLineMap= new HashMap<>();
		Map<String, Object> lineStyleMap= new HashMap<>();
		lineStyleMap.put("color", "#7a7e83");
		lineStyleMap.put("type", "line");
		axisLineMap.put("lineStyle", lineStyleMap);
		x.setPropValue("axisLine", axisLineMap);
		x.setPropValue("boundaryGap", false);
		
		
		xAxis = x;
		return this ;
	}
	
	public PointLineChartUtil createYAxis(String yUnit) {
		Axis y = mChart.createYAxis("", AxisType.value);	
		Map<String, Object> axisLabelMap = Maps.newHashMap();
		// yUnit is appended to every Y label, so a unit of pcs turns a tick of 20 into 20pcs.
		axisLabelMap.put("formatter", "{value}"+yUnit);
		y.setPropValue("axisLabel", axisLabelMap);
		Map<String , Object> yAxisPointer = Maps.newHashMap();
		yAxisPointer.put("show", true);
		yAxisPointer.put("type", "line");
		yAxisPointer.put("triggerTooltip", true);
		// minInterval 1 keeps the Y tick steps at whole numbers.
		y.setPropValue("minInterval", 1);
		y.setPropValue("axisPointer", yAxisPointer);
		
		Map<String, Object> splitLine = new HashMap<>();
		Map<String, Object> lineStyle = new HashMap<>();
		lineStyle.put("type", "line");
		lineStyle.put("color", "#EEE9E9");
		splitLine.put("lineStyle", lineStyle);
		splitLine.put("show",true);
		y.setPropValue("splitLine",splitLine);
		
		Map<String, Object> axisLineMap= new HashMap<>();
		Map<String, Object>lineStyleMap= new HashMap<>();
		lineStyleMap.put("color", "#7a7e83");
		axisLineMap.put("lineStyle", lineStyleMap);
		y.setPropValue("axisLine", axisLineMap);
		yAxis = y;
		return this ;
	}
	
	public PointLineChartUtil initChart() {
		mChart.clearData();
		mChart.clearGraphic();
		mChart.setShowTitle(true);
		mChart.setShowLegend(true);
		mChart.setLegendAlign(XAlign.center, YAlign.center);
		// The tooltip script shows the hovered point's category as year + 年 + month + 月, with
		// parseInt dropping a leading zero from the month, then a line break, 数量 and the point's
		// value. An empty category name yields an empty tooltip.
		initChartTip("function(params, ticket, callback){var xDate = params[0].data.name; if('' == xDate){  return '';} return xDate.substring(0, 4) + "
				+ "'"+"年"+"'"+" + parseInt(xDate.substring(5, 7)) + "+"'"+"月"+"</br>数量："
				+ "'"+" + params[0].data.value;}");
		return this;
	}
	
	public PointLineChartUtil initChartTip(String s) {
		/**
		 * 鼠标悬停显示图表内容
		 */
		// 设置气泡触发属性值为axis，echarts官方对axis描述：坐标轴触发，主要在柱状图，折线图等会使用类目轴的图表中使用
		mChart.addTooltip("trigger", "axis");
		// 设置tooltip的触发时机为mousemove
		mChart.addTooltip("triggerOn", "mousemove");
		Map<String, Object> axisPointType = new HashMap<>();
		// 设置echart刻度朝向
		axisPointType.put("type", "cross");
		axisPointType.put("axis", "y");
		mChart.addTooltip("axisPointer", axisPointType);

		List<Object> toolTipFuncPath = new ArrayList<>();
		// 定制对气泡内容的显示
		mChart.addTooltip("formatter", s);
		toolTipFuncPath.add("tooltip");
		toolTipFuncPath.add("formatter");
		// The function path tooltip, formatter matches the keys under which the script string was
		// stored just above, so the two must change together.
		mChart.addFuncPath(toolTipFuncPath);
		mChart.setShowTooltip(true);
		return this;
	}
	
	/**
	 * Each getter returns null until its matching create method has run.
	 */
	public LineSeries getmSeries() {
		return mSeries;
	}
	
	public Axis getxAxis() {
		return xAxis;
	}
	
	public Axis getyAxis() {
		return yAxis;
	}
	
	
}
