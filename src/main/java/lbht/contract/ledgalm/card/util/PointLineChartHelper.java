/*
 * Builds a point-line chart from a map of series name to category-value pairs, in the same way as
 * the bar helper. drawChart clears data and graphics, stores the control in the pointLineChart
 * field that the private helpers use, and adds one line series per outer key. It then creates the
 * category and value axes, legend and margins, and refreshes the control.
 */
package lbht.contract.ledgalm.card.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.chart.Position;

public class PointLineChartHelper {
	
	private PointLineChart pointLineChart;

	public PointLineChart getPointLineChart() {
		return pointLineChart;
	}

	public void setPointLineChart(PointLineChart pointLineChart) {
		this.pointLineChart = pointLineChart;
	}
	
	/**
	 * With istransverse false, categories go on X and values on Y. Example: {"A": {"Jan": 2,
	 * "Feb": 4}, "B": {"Jan": 1, "Feb": 3}} yields lines [2,4] and [1,3] over Jan and Feb.
	 */
	public void drawChart(PointLineChart pointLineChart,LinkedHashMap<String, LinkedHashMap<String, Number>> params,boolean istransverse) {
		
		pointLineChart.clearData();
		pointLineChart.clearGraphic();
		this.setPointLineChart(pointLineChart);
		String[] keys = null;
		boolean flag = true;
		// The list is shared by all series and cleared after each one; createLineSeries first
		// copies it into a new array, so clearing does not affect drawn data.
		List<Object> values = new ArrayList<>();
		for(String lengNames : params.keySet()) {
			
			// Values are read by position, so each series must list the same categories in the
			// same order as the first series.
			params.get(lengNames).forEach((x,y) -> {
				
				values.add(y);
			});
			// the category labels are taken from the first series
			if(flag) {
				
				keys = params.get(lengNames).keySet().toArray(new String[0]);
				flag = false;
			}
			createLineSeries(lengNames,values,"#66ccff");
			values.clear();
		}
		createCategoryAxis("",keys,!istransverse);
		createValueAxis(null,istransverse);
		setLegendLocation();
		pointLineChart.refresh();
	}
	
	private void setLegendLocation() {
		
		this.pointLineChart.setMargin(Position.right, "30px");
		this.pointLineChart.setMargin(Position.left, "30px");
		this.pointLineChart.setMargin(Position.top, "20px");
		this.pointLineChart.setMargin(Position.bottom, "50px");
		this.pointLineChart.setLegendPropValue("itemWidth", 60);
		this.pointLineChart.setLegendPropValue("itemHeight", 20);
		this.pointLineChart.setLegendPropValue("bottom", "10");
		this.pointLineChart.setLegendPropValue("right", "30");
		Map<String,Object> textStyle = new HashMap<>();
		textStyle.put("color", "#000000");
		textStyle.put("fontSize", 10);
		this.pointLineChart.setLegendPropValue("textStyle", textStyle);
	}

	/**
	 * A line series gets only its data and an animation duration of 2000; other styling is left at
	 * the control's defaults.
	 */
	private void createLineSeries(String name,List<Object> values,String color) {

		LineSeries lineSeries = this.pointLineChart.createLineSeries(name);
	
		lineSeries.setAnimationDuration(2000);
		lineSeries.setData(values.toArray(new Number[0]));
	}

	/**
	 * drawChart passes istransverse here, so with false this is the Y axis. Dotted light split
	 * lines are shown, and the tooltip is switched on.
	 */
	private Axis createValueAxis(String name, boolean isX) {
		
		Axis axis = null;
		if (isX) {
			axis = this.pointLineChart.createXAxis(name, AxisType.value);
		} else {
			axis = this.pointLineChart.createYAxis(name, AxisType.value);
		}
		Map<String, Object> splitLine = new HashMap<>();
		Map<String, Object> lineStyle = new HashMap<>();
		lineStyle.put("type", "dotted");
		lineStyle.put("color", "#EEE9E9");
		splitLine.put("lineStyle", lineStyle);
		splitLine.put("show", true);
		axis.setPropValue("splitLine", splitLine);
		setLineColor(axis, "#7a7e83");
		this.pointLineChart.setShowTooltip(true);
		return axis;
	}
	
	private void setLineColor(Axis axis,String color) {
		
		Map<String,Object> axisLineMap = new HashMap<>();
		Map<String,Object> lineStyleMap = new HashMap<>();
		lineStyleMap.put("color", color);
		axisLineMap.put("lineStyle", lineStyleMap);
		axis.setPropValue("axisLine", axisLineMap);
	}
	
	private Axis createCategoryAxis(String name, String[] demensions, boolean isX) {

		Axis axis = null;
		if (isX) {
			axis = this.pointLineChart.createXAxis(name, AxisType.category);
		} else {
			axis = this.pointLineChart.createYAxis(name, AxisType.category);
		}
		axis.setCategorys(demensions);
		Map<String, Object> axisTick = new HashMap<>();
		axisTick.put("interval", 0);
		axisTick.put("show", true);
		axis.setPropValue("axisTick", axisTick);
		setLineColor(axis, "#7a7e83");
		return axis;
	}

}
