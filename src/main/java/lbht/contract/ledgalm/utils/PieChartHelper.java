/*
 * Draws a single-series pie chart from an ordered name-to-number map. drawChart stores the chart
 * control in a field and then builds the series and legend through private helpers that read that
 * field. The five rating names get fixed sector colours, and refresh is called last so the new
 * data is displayed.
 */
package lbht.contract.ledgalm.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;

/**
 * 
 * 生成饼状图
 *
 */
public class PieChartHelper {

    /**
     * Set by drawChart; createPieSeries and setLegendLocation act on this field, not on a
     * parameter.
     */
    private PieChart pieChart;

    public PieChart getPieChart() {
        return pieChart;
    }

    public void setPieChart(PieChart pieChart) {
        this.pieChart = pieChart;
    }


    /**
     * 画饼状图
     * @param pieChart  饼状图控件
     * @param params  推送参数数据
     */
    public void drawChart(PieChart pieChart, LinkedHashMap<String, Number> params) {
        //删除先前图形上的所有数据,以支持重新制图
        pieChart.clearData();
        // This must come before the helper calls below, because they read the field.
        setPieChart(pieChart);
        List<ItemValue> itemValue=new ArrayList<>();
        // A LinkedHashMap is iterated in insertion order, so sectors appear in the caller's order.
        params.forEach((name,value)->{
            //生成数据的v为数量
            ItemValue iValue=new ItemValue(name,value);
            // Only the names A级, B级, C级, D级 and 未定级 get a fixed colour; any other name keeps the
            // chart's default colour.
            switch(name)
            {
                case "A级":
                    iValue.setColor("#5470c6");
                    break;
                case "B级":
                    iValue.setColor("#91cc75");
                    break;
                case "C级":
                    iValue.setColor("#fac858");
                    break;
                case "D级":
                    iValue.setColor("#ee6666");
                    break;
                case "未定级":
                    iValue.setColor("#73c0de");
                    break;
                default:break;
            }
            itemValue.add(iValue);
        });
        //生成饼状图系列
        createPieSeries("相对方评级", itemValue, "#66ccff");


        //设置图例位置
        setLegendLocation();
        //重新设置系列数据后必须调用refresh后才会生效
        pieChart.refresh();
    }

    /**
     * 设置图例的位置
     */
    private void setLegendLocation() {
        // 设置图例的长
        pieChart.setLegendPropValue("itemWidth", 25);
        // 设置图例的宽
        pieChart.setLegendPropValue("itemHeight", 14);
        // 图例距离顶部距离
        pieChart.setLegendPropValue("top", "10");
        // 图例距离右侧距离
        pieChart.setLegendPropValue("right", "20");

        // 图例文字样式
        Map<String, Object> textStyle = new HashMap<>();
        // 文字颜色
        textStyle.put("color", "#000000");
        // 文字大小
        textStyle.put("fontSize", 16);
        // Sets the legend text to black at font size 16.
        pieChart.setLegendPropValue("textStyle", textStyle);

        //显示浮动提示
        pieChart.setShowTooltip(true);
    }


    /**
     * 创建饼状图系列
     * @param name  名称
     * @param values   数据
     * @param color  颜色
     */
    private void createPieSeries(String name, List<ItemValue> values, String color) {
        // Creates one series on the stored chart, highlights a sector with a shadow on emphasis,
        // and uses inner and outer radii 55 and 85 so the chart is drawn as a ring.
        PieSeries pieSeries = pieChart.createPieSeries(name);
        // 设置图形扇区选中时样式
        Map<String, Object> itemStyle = new HashMap<>();
        Map<String, Object> emphasis = new HashMap<>();
        itemStyle.put("shadowBlur", 30);
        itemStyle.put("shadowOffsetX", 0);
        itemStyle.put("shadowColor", "rgba(0, 0, 0, 0.5)");
        emphasis.put("itemStyle", itemStyle);
        pieSeries.setPropValue("emphasis", emphasis);
        //设置半径
        pieSeries.setRadius("55","85");
        //设置动画时间
        pieSeries.setAnimationDuration(2000);
        // Sector order matches the list, and so the order of the caller's map.
        pieSeries.setData(values.toArray(new ItemValue[0]));
    }




}
