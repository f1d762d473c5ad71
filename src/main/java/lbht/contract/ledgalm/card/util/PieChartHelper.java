/*
 * Draws a single-series pie from a map of label to value. drawChart clears the control, keeps it
 * in the pieChart field used by the private helpers, and turns each entry into an ItemValue in map
 * order. It then creates the series, sets margins, legend and tooltip, and refreshes the control.
 */
package lbht.contract.ledgalm.card.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.chart.Position;

public class PieChartHelper {
	
	private PieChart pieChart;

	public PieChart getPieChart() {
		return pieChart;
	}

	public void setPieChart(PieChart pieChart) {
		this.pieChart = pieChart;
	}
	
	/**
	 * chartName becomes the series name; an empty map yields a series with no slices.
	 */
	public void drawChart(PieChart pieChart,LinkedHashMap<String, Number> params,String chartName) {
		
		
		pieChart.clearData();
		this.setPieChart(pieChart);
		List<ItemValue> itemValue = new ArrayList<>();
		params.forEach((name, value) -> {

			ItemValue iValue = new ItemValue(name, value);
			itemValue.add(iValue);
		});
		createPieSeries(chartName,itemValue,"#66ccff");
		setLegendLocation();
		pieChart.refresh();
	}
	
	private void setLegendLocation() {
		
		this.pieChart.setMargin(Position.right, "30px");
		this.pieChart.setMargin(Position.left, "30px");
		this.pieChart.setMargin(Position.top, "20px");
		this.pieChart.setMargin(Position.bottom, "50px");
		this.pieChart.setLegendPropValue("itemWidth", 30);
		this.pieChart.setLegendPropValue("itemHeight", 20);
		this.pieChart.setLegendPropValue("bottom", "10");
		this.pieChart.setLegendPropValue("right", "30");
		Map<String,Object> textStyle = new HashMap<>();
		textStyle.put("color", "#000000");
		textStyle.put("fontSize", 16);
		this.pieChart.setLegendPropValue("textStyle", textStyle);
		this.pieChart.setShowTooltip(true);
	}

	/**
	 * The shadow sits under emphasis, so it applies to a highlighted slice; the radius pair is 85
	 * and 140, and slices keep the map's insertion order.
	 */
	private void createPieSeries(String name,List<ItemValue> values,String color) {

		PieSeries pieSeries = this.pieChart.createPieSeries(name);
		Map<String,Object> itemStyle = new HashMap<>();
		Map<String, Object> emphasis = new HashMap<>();
		itemStyle.put("shadowBlur", 30);
		itemStyle.put("shadowOffsetX", 0);
		itemStyle.put("shadowColor", "rgba(0, 0, 0, 0.5)");
		emphasis.put("itemStyle",itemStyle);
		pieSeries.setPropValue("emphasis", emphasis);
		pieSeries.setRadius("85","140");
		pieSeries.setAnimationDuration(2000);
		pieSeries.setData(values.toArray(new ItemValue[0]));
	}

}
