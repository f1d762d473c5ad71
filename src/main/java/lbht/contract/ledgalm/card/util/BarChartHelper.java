/*
 * Turns a map of series name to category-value pairs into a bar chart. drawChart clears the
 * control and stores it in the customchart field that every private helper draws on. It then adds
 * one bar series per outer key in map order, builds the category and value axes, sets margins and
 * legend, and refreshes the control.
 */
package lbht.contract.ledgalm.card.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.ChartType;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.Position;

public class BarChartHelper {
	
	private BarChart customchart;

	public BarChart getCustomchart() {
		return customchart;
	}

	public void setCustomchart(BarChart customchart) {
		this.customchart = customchart;
	}
	
	/**
	 * With istransverse false, categories go on X and values on Y; true swaps them. Example:
	 * {"Signed": {"Jan": 3, "Feb": 5}, "Closed": {"Jan": 1, "Feb": 2}} yields two series, [3,5]
	 * and [1,2], over the categories Jan and Feb.
	 */
	public void drawChart(BarChart customchart,LinkedHashMap<String, LinkedHashMap<String, Number>> params,boolean istransverse,boolean stack) {
		
		customchart.clearData();
		this.setCustomchart(customchart);
		String[] keys = null;
		boolean flag = true;
		// One list is reused for every series; it can be cleared after createBarSeries because
		// setData receives a new array from toArray.
		List<Object> values = new ArrayList<>();
		for(String lengNames : params.keySet()) {
			
			// Values are taken by position in each inner map's order, so every series must list
			// the same categories in the same order as the first one for the bars to line up.
			params.get(lengNames).forEach((x,y) -> {
				
				values.add(y);
			});
			// the category labels are taken from the first series
			if(flag) {
				
				keys = params.get(lengNames).keySet().toArray(new String[0]);
				flag = false;
			}
			createBarSeries(lengNames,values,"#66ccff",stack);
			values.clear();
		}
		// With an empty map, no series is created and keys stays null.
		createCategoryAxis("",keys,!istransverse);
		createValueAxis(null,istransverse);
		setLegendLocation();
		customchart.refresh();
	}
	
	private void setLegendLocation() {
		
		this.customchart.setMargin(Position.right, "30px");
		this.customchart.setMargin(Position.left, "30px");
		this.customchart.setMargin(Position.top, "20px");
		this.customchart.setMargin(Position.bottom, "50px");
		this.customchart.setLegendPropValue("itemWidth", 60);
		this.customchart.setLegendPropValue("itemHeight", 20);
		this.customchart.setLegendPropValue("bottom", "10");
		this.customchart.setLegendPropValue("right", "30");
		Map<String,Object> textStyle = new HashMap<>();
		textStyle.put("color", "#000000");
		textStyle.put("fontSize", 10);
		this.customchart.setLegendPropValue("textStyle", textStyle);
	}

	/**
	 * A stacked series gets the shared stack id "total"; an unstacked one instead gets rounded top
	 * corners of radius 10. Labels are shown in black inside the bars.
	 */
	private void createBarSeries(String name,List<Object> values,String color,boolean stack) {

		BarSeries barSeries = this.customchart.createBarSeries(name);
		barSeries.setBarWidth("30px");
		Label label = barSeries.getLabel();
		label.setColor("#000000");
		label.setPosition(Position.inside);
		label.setShow(true);
		barSeries.setType(ChartType.bar);
		barSeries.setLabel(label);
		barSeries.setAnimationDuration(2000);
		Map<String, Object> emphasis = new HashMap<>();
		emphasis.put("focus", "series");
		barSeries.setPropValue("emphasis", emphasis);
		if(stack) {
			barSeries.setStack("total");
		}else {
			Map<String, Object> itemStyle = new HashMap<>();
			itemStyle.put("barBorderRadius",new int []{10,10,0,0});
			barSeries.setPropValue("itemStyle", itemStyle);
			
		}
		barSeries.setData(values.toArray(new Number[0]));
		
	}

	/**
	 * With isX true this becomes the horizontal value axis, used for transverse bars; it also
	 * switches on the chart tooltip.
	 */
	private Axis createValueAxis(String name, boolean isX) {
		
		Axis axis = null;
		if (isX) {
			axis = this.customchart.createXAxis(name, AxisType.value);
		} else {
			axis = this.customchart.createYAxis(name, AxisType.value);
		}
		Map<String, Object> splitLine = new HashMap<>();
		Map<String, Object> lineStyle = new HashMap<>();
		lineStyle.put("type", "dotted");
		lineStyle.put("color", "#EEE9E9");
		splitLine.put("lineStyle", lineStyle);
		splitLine.put("show", true);
		axis.setPropValue("splitLine", splitLine);
		setLineColor(axis, "#7a7e83");
		this.customchart.setShowTooltip(true);
		return axis;
	}

	private void setLineColor(Axis axis, String color) {
		
		Map<String,Object> axisLineMap = new HashMap<>();
		Map<String,Object> lineStyleMap = new HashMap<>();
		lineStyleMap.put("color", color);
		axisLineMap.put("lineStyle", lineStyleMap);
		axis.setPropValue("axisLine", axisLineMap);
	}
	
	/**
	 * Category labels come from the first series' keys; axisTick interval is set to 0, and the
	 * axis line uses the same colour as the value axis.
	 */
	private Axis createCategoryAxis(String name, String[] demensions, boolean isX) {


		Axis axis = null;
		if (isX) {
			axis = this.customchart.createXAxis(name, AxisType.category);
		} else {
			axis = this.customchart.createYAxis(name, AxisType.category);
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
