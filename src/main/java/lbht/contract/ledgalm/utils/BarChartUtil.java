/*
 * Builds bar charts on a supplied HistogramChart through three entry points: one-colour single
 * series, per-bar coloured single series, and grouped series. Each entry point first calls
 * initChart to clear the chart, then adds its series, then a category x axis and a value y axis,
 * and calls refresh last so the chart shows the finished state. The most recent series, series
 * list and axes are kept in fields and returned by the getters. Title and tooltip setup are
 * separate chainable calls on the same chart, and every method returns this for chaining.
 */
package lbht.contract.ledgalm.utils;

import com.google.common.collect.Maps;
import com.sun.istack.Nullable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.ChartType;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;

import org.apache.commons.lang3.StringUtils;

public class BarChartUtil {

    /**
     * Holds the series made by the most recent single-series createBarSeries call; the grouped
     * path never sets it.
     */
    private BarSeries mSeries;
    /**
     * Null until createGroupBar runs; that method replaces it with a new list before each build,
     * so it holds only that build's series.
     */
    private List<BarSeries> mSeriesList;
    private HistogramChart mChart;
    private Axis xAxis;
    private Axis yAxis;

    public BarChartUtil(HistogramChart chart) {
        this.mChart = chart;
    }

    /**
     * Series values are plain numbers that match the xClass categories by position.
     */
    public BarChartUtil createNewBar(List<String> xClass, List<String> xIDs, Number[] yData, String color, String xName, String yUnit) {
        initChart();
        createBarSeries(yData, color, xName);
        createXAxis(xClass, xName);
        createYAxis(yUnit);
        mChart.refresh();
        return this;
    }

    /**
     * Each bar becomes an ItemValue named from xIDs and coloured from the cycled colors array,
     * while the axis labels come from xClass; xIDs is read by index, so it needs at least
     * value.size() entries.
     */
    public BarChartUtil createNewMultipyColorBar(List<String> xClass, List<String> xIDs, List<BigDecimal> value, @Nullable String[] color, String xName, String yUnit) {
        initChart();
        createBarSeries(xIDs, value, color, xName);
        createXAxis(xClass, xName);
        createYAxis(yUnit);
        mChart.refresh();
        return this;
    }

    /**
     * yDatas and groups are read in parallel by index, so groups needs at least yDatas.size()
     * entries or get throws; each pair adds one series, so each category shows one bar per group.
     */
    public BarChartUtil createGroupBar(List<String> xClass, List<BigDecimal[]> yDatas, List<ChartGroup> groups, String xName, String unit) {
        mSeriesList = new ArrayList<>();
        initChart();
        for (int i = 0; i < yDatas.size(); i++) {
            createBarSeries(yDatas.get(i), groups.get(i));
        }
        createXAxis(xClass, xName);
        createYAxis(unit);
        mChart.refresh();
        return this;
    }

    /**
     * Needs mSeriesList to be non-null, which only createGroupBar makes sure of; a null or empty
     * barWidth leaves the width unset.
     */
    public BarChartUtil createBarSeries(Number[] yData, ChartGroup group) {
        BarSeries barSeries = mChart.createBarSeries(group.groupName);
        barSeries.setData(yData);
        barSeries.setColor(group.color);
        barSeries.setType(group.charType);
        barSeries.setAnimationDuration(group.duration);
        if (!StringUtils.isEmpty(group.barWidth)) {
            barSeries.setBarWidth(group.barWidth);
        }
        mSeriesList.add(barSeries);
        return this;
    }

    /**
     * Uses a fixed bar type and a 1000 animation duration, and replaces mSeries.
     */
    public BarChartUtil createBarSeries(Number[] yData, String color, String xName) {
        BarSeries barSeries = mChart.createBarSeries(xName);
        barSeries.setData(yData);
        barSeries.setColor(color);
        barSeries.setType(ChartType.bar);
        barSeries.setAnimationDuration(1000);
        mSeries = barSeries;
        return this;
    }

    public BarChartUtil createBarSeries(List<String> xClass, List<BigDecimal> value, @Nullable String[] colors, String xName) {
        BarSeries barSeries = mChart.createBarSeries(xName);
        ItemValue[] values = new ItemValue[value.size()];
        for (int i = 0; i < value.size(); i++) {
            // Colours cycle by index: with 3 colours and 5 values, the items get colours
            // 0,1,2,0,1; a null or empty array gives every item a null colour.
            values[i] = new ItemValue(xClass.get(i), value.get(i), null == colors || 0 == colors.length ? null : colors[i % colors.length]);
        }
        barSeries.setData(values);
        barSeries.setType(ChartType.bar);
        barSeries.setAnimationDuration(1000);
        barSeries.setBarWidth("25");
        mSeries = barSeries;
        return this;
    }

    public BarChartUtil createXAxis(List<String> xClass, String xName) {
        // The shadow axisPointer shades the hovered category, and the "{value}" label shows the
        // category text unchanged.
        Axis x = mChart.createXAxis("", AxisType.category);
        x.setCategorys(xClass);
        Map<String, Object> xAxisPointer = Maps.newHashMap();
        xAxisPointer.put("show", true);
        xAxisPointer.put("type", "shadow");
        x.setPropValue("axisPointer", xAxisPointer);
        x.setName(xName);
        Map<String, Object> xMapData = new HashMap<>();
        xMapData.put("formatter", "{value}");
        x.setPropValue("axisLabel", xMapData);
        this.xAxis = x;
        return this;
    }

    public BarChartUtil createYAxis(String yUnit) {
        // The unit is appended to each tick label: with yUnit "%", a tick of 20 reads "20%";
        // minInterval 1 keeps the tick step at one unit or more.
        Axis y = mChart.createYAxis("", AxisType.value);
        Map<String, Object> axisLabelMap = Maps.newHashMap();
        axisLabelMap.put("formatter","{value}"+yUnit);
        y.setPropValue("axisLabel",axisLabelMap);
        Map<String, Object> yAxisPointer = Maps.newHashMap();
        yAxisPointer.put("show", true);
        yAxisPointer.put("type", "line");
        yAxisPointer.put("triggerTooltip", true);
        y.setPropValue("minInterval", 1);
        y.setPropValue("axisPointer", yAxisPointer);
        this.yAxis = y;
        return this;
    }

    public BarChartUtil initChart() {
        // clearData comes first so that repeated builds on the same chart do not pile onto series
        // from earlier calls.
        mChart.clearData();
        mChart.setShowTitle(true);
        mChart.setShowLegend(true);
        mChart.setLegendAlign(XAlign.center, YAlign.center);
        mChart.addTooltip("trigger", "axis");
        return this;
    }

    /**
     * Only non-empty parts are put; the title property is still set when all three are empty, and
     * then it holds an empty map.
     */
    public BarChartUtil initChartTitle(String title, String subTitle, String sublink) {
        Map<String, Object> titlePropValue = new HashMap<>();
        if (!StringUtils.isEmpty(title)) {
            titlePropValue.put("text", title);
        }
        if (!StringUtils.isEmpty(subTitle)) {
            titlePropValue.put("subtext", subTitle);
        }
        if (!StringUtils.isEmpty(sublink)) {
            titlePropValue.put("sublink", sublink);
        }
        mChart.setTitlePropValue("title", titlePropValue);
        return this;
    }

    /**
     * Uses the default formatter "{b}: {c}".
     */
    public BarChartUtil initCharTip() {
        return initChartTip("{b}: {c}");
    }

    /**
     * The formatter string is stored under tooltip, and the path list tooltip→formatter, which
     * names where that setting sits, is passed to addFuncPath.
     */
    public BarChartUtil initChartTip(String formatter) {
        mChart.addTooltip("trigger", "axis");
        mChart.addTooltip("triggerOn", "mousemove");
        //重新设置hover时提示
        Map<String, Object> axisPointType = new HashMap<>();
        axisPointType.put("type", "shadow");
        axisPointType.put("axis", "y");
        mChart.addTooltip("axisPointer",axisPointType);
        // 增加tooltip formatter
        List<Object> toolTipFuncPath = new ArrayList<>();
        mChart.addTooltip("formatter", formatter);
        toolTipFuncPath.add("tooltip");
        toolTipFuncPath.add("formatter");
        mChart.addFuncPath(toolTipFuncPath);
        mChart.setShowTooltip(true);
        return this;
    }

    public BarSeries getmSeries() {
        return mSeries;
    }

    public List<BarSeries> getmSeriesList() {
        return mSeriesList;
    }

    public Axis getxAxis() {
        return xAxis;
    }

    public Axis getyAxis() {
        return yAxis;
    }

    /**
     * A non-static inner class, so instances need an enclosing BarChartUtil (outer.new
     * ChartGroup(...)); createBarSeries copies groupName, color, charType, duration and a
     * non-empty barWidth into the series.
     */
    class ChartGroup {
        public String groupName;
        public String groupKey;
        public String color;
        public Boolean isSelected;
        public ChartType charType;
        public Integer yAxisIndex;
        /**
         * This default equals the fixed duration used by the single-series builders.
         */
        public int duration = 1000;
        public String barWidth;

        public ChartGroup() {
        }

        public ChartGroup(String groupName, String groupKey, String color, Boolean isSelected, ChartType type, Integer yAxisIndex) {
            this.groupName = groupName;
            this.groupKey = groupKey;
            this.color = color;
            this.isSelected = isSelected;
            this.charType = type;
            this.yAxisIndex = yAxisIndex;
        }

        /**
         * Returns this so calls chain, e.g. group.setDuration(500).setWidth("20").
         */
        public ChartGroup setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public ChartGroup setWidth(String barWidth) {
            this.barWidth = barWidth;
            return this;
        }
    }

}
