/*
 * Draws a single line series from an ordered name-to-number map on a point-line chart. drawChart
 * stores the control in a field, splits the map into category labels and values, then creates the
 * series, a category axis and a value axis through private helpers that read that field. The
 * istransverse flag decides which axis holds the categories, and refresh is called last so the
 * chart shows the new data.
 */
package lbht.contract.ledgalm.utils;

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

/**
 * 
 * 生成折线图
 *
 */
public class PointLineChartHelper {

    /**
     * Set by drawChart and read by every private helper, so the helpers work only after drawChart
     * has stored the control.
     */
    private PointLineChart pointLineChart;

    public PointLineChart getPointLineChart() {
        return pointLineChart;
    }

    public void setPointLineChart(PointLineChart pointLineChart) {
        this.pointLineChart = pointLineChart;
    }


    /**
     * 画折线图
     * @param pointLineChart  折线图控件
     * @param params  推送参数数据
     * @param istransverse  是否横坐标
     * @param lengName  系列名称
     */
    public void drawChart(PointLineChart pointLineChart, LinkedHashMap<String, Number> params, boolean istransverse,String lengName) {
        //删除先前图形上的所有数据,以支持重新制图
        pointLineChart.clearData();
        setPointLineChart(pointLineChart);
        List<Object> keys=new ArrayList<>();
        List<Object> values=new ArrayList<>();
        // Keys and values are filled in the same pass, so index i of each list refers to the same
        // map entry.
        params.forEach((name,value)->{
            keys.add(name);
            //生成数据的v为数量
            values.add(value);
        });
        createLineSeries(lengName, values, "#66ccff");
        // With istransverse false, the categories go on the x axis and the values on the y axis;
        // with true, the two are swapped, giving horizontal lines read against categories on the y
        // axis.
        createCategoryAxis("", keys, !istransverse);
        createValueAxis(null, istransverse);
        //设置图例位置
        setLegendLocation();
        //重新设置系列数据后必须调用refresh后才会生效
        pointLineChart.refresh();
    }

    /**
     * 设置图例的位置
     */
    private void setLegendLocation() {
        // Adds 30px on the right and 50px on top, leaving room for the legend placed 10 from the
        // top.
        pointLineChart.setMargin(Position.right, "30px");
        pointLineChart.setMargin(Position.top, "50px");
        // 设置图例的长
        pointLineChart.setLegendPropValue("itemWidth", 60);
        // 设置图例的宽
        pointLineChart.setLegendPropValue("itemHeight", 20);
        // 图例距离顶部距离
        pointLineChart.setLegendPropValue("top", "10");
        // 图例文字样式
        Map<String, Object> textStyle = new HashMap<>();
        // 文字颜色
        textStyle.put("color", "#000000");
        // 文字大小
        textStyle.put("fontSize", 16);
        pointLineChart.setLegendPropValue("textStyle", textStyle);
    }


    /**
     * 创建数值图形线系列(图形线)
     * @param name  名称
     * @param values   数据
     * @param color  颜色
     */
    private void createLineSeries(String name, List<Object> values, String color) {
        LineSeries lineSeries = pointLineChart.createLineSeries(name);
        lineSeries.setLineColor(color);
        lineSeries.setAnimationDuration(2000);
        // Every element is a Number, because the values come from a Map whose values are typed
        // Number.
        lineSeries.setData(values.toArray(new Number[0]));
    }

    /**
     * 创建数值坐标轴(参数值轴)
     * @param name  坐标轴名称
     * @param isX   是否为X坐标轴
     * @return
     */
    private Axis createValueAxis(String name, boolean isX) {
        // The value axis gets dotted grid lines and a grey axis line. Tooltips are switched on
        // here too, so each drawChart call enables them.
        Axis axis = null;
        if (isX) {
            axis = pointLineChart.createXAxis(name, AxisType.value);
        } else {
            axis = pointLineChart.createYAxis(name, AxisType.value);
        }
        Map<String, Object> splitLine = new HashMap<>();
        Map<String, Object> lineStyle = new HashMap<>();
        lineStyle.put("type", "dotted");
        lineStyle.put("color", "#EEE9E9");
        splitLine.put("lineStyle", lineStyle);
        splitLine.put("show", true);
        axis.setPropValue("splitLine", splitLine);
        setLineColor(axis, "#7a7e83");
        //显示浮动提示
        pointLineChart.setShowTooltip(true);
        return axis;
    }

    /**
     * 设置XY轴线颜色
     * @param axis
     * @param color
     */
    private void setLineColor(Axis axis, String color) {
        Map<String, Object> axisLineMap = new HashMap<>();
        Map<String, Object> lineStyleMap = new HashMap<>();
        lineStyleMap.put("color", color);
        axisLineMap.put("lineStyle", lineStyleMap);
        axis.setPropValue("axisLine", axisLineMap);
    }

    /**
     * 创建轴坐标
     * @param name  名称
     * @param demensions  维度数据名数组
     * @param isX   是否为X坐标轴
     * @return
     */
    private Axis createCategoryAxis(String name, List<Object> demensions, boolean isX) {
        Axis axis = null;
        if (isX) {
            axis = pointLineChart.createXAxis(name, AxisType.category);
        } else {
            axis = pointLineChart.createYAxis(name, AxisType.category);
        }
        // The keys are the map's String keys, so copying them into a String array succeeds.
        axis.setCategorys(demensions.toArray(new String[0]));
        Map<String, Object> axisTick = new HashMap<>();
        // Passes interval 0 with show true, so ticks are drawn on this axis.
        axisTick.put("interval", 0);
        axisTick.put("show", true);
        axis.setPropValue("axisTick", axisTick);
        setLineColor(axis, "#7a7e83");
        return axis;
    }




}
