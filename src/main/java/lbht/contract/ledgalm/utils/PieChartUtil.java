package lbht.contract.ledgalm.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.chart.Position;

/**
 * @Description: 饼状图工具类
 * @ClassName: PieChartUtil
 */
public class PieChartUtil{
    /**
     * 图
     */
    private PieChart mChart;
    /**
     * 分组(多个饼)
     */
    private List<PieSeries> mSeriesList;

    /**
     * 构造器
     * @param chart 饼状图
     */
    public PieChartUtil(PieChart chart) {
        // The series list stays null until initChart runs.
        this.mChart = chart;
    }

    /**
     * 创建单系列饼状图
     * @param serialName 系列的名字(具体数字前的名字)
     * @param typeName 种类(最里圈饼内圈)，外环，内环
     * @param value 参数值
     * @param pieUnit 除了具体数字名字后带上的东西
     * @return 饼状图工具类
     */
    public PieChartUtil createPieSeries(String serialName, List<String> typeName, List<BigDecimal> value, String pieUnit) {
        // Passes null colours, so the slices use the chart's default palette.
        initChart();
        createPieSeries(serialName, typeName, value, pieUnit, null);
        //重新设置系列数据后必须调用refresh后才会生效
        mChart.refresh();
        return this;
    }

    /**
     * 创建多系列饼状图
     * @param ids 多个系列的名字合集(具体数字前的名字合集)
     * @param typeName 饼状图显示的各个种类名字(圈)
     * @param value 各系列下各种类数据
     * @param colors 颜色
     * @param pieUnit 除了具体数字名字后带上的东西
     * @return 饼状图工具类
     */
    public PieChartUtil createPieSeries(List<String> ids, List<List<String>> typeName, List<List<BigDecimal>> value, String[] colors, String pieUnit) {
        // Iterates over typeName, so ids and value must have at least as many entries.
        initChart();
        // 遍历，依次画图
        for(int i = 0; i < typeName.size(); i++) {
            // Series are added in list order, each as its own ring.
            createPieSeries(ids.get(i), typeName.get(i), value.get(i), pieUnit, colors);
            // Each ring takes its share of the radius, innermost first.
            mSeriesList.get(i).setRadius(String.valueOf(80 * i / typeName.size()), String.valueOf(80 * (i + 1) / typeName.size()));
        }
        //重新设置系列数据后必须调用refresh后才会生效
        mChart.refresh();
        return this;
    }

    /**
     * 饼状图依次追加图形，亦可用于多系列的粒度图
     * @param id 系列的名字（具体数字前的名字）
     * @param typeName 种类（最里圈饼内圈），外环，内环
     * @param value 参数值
     * @param pieUnit 除了具体数字名字后带上的东西
     * @param colors 种类颜色值合集
     * @return 饼状图
     */
    public PieChartUtil createPieSeries(String id, List<String> typeName, List<BigDecimal> value, String pieUnit, String[] colors) {
        // 创建饼状图系列，亦是添入图形队列
        PieSeries pieSeries = mChart.createPieSeries(id);
        // value must have at least as many entries as typeName, or get(i) throws.
        ItemValue[] itemValue = new ItemValue[typeName.size()];
        for (int i = 0; i < typeName.size(); i++) {
            // 生成数据，v为数量
            if (null == colors || 0 == colors.length) {
                // 未指定颜色时使用默认颜色
                itemValue[i] = new ItemValue(typeName.get(i), value.get(i));
            } else {
                // 自定义颜色
                itemValue[i] = new ItemValue(typeName.get(i), value.get(i), colors[i % colors.length]);
            }
        }

        pieSeries.setData(itemValue);
        Label label=new Label();
        // 标签格式：类别、数值与单位、占比
        label.setFormatter("类别： {b}\n"+id+"： {c}"+pieUnit+"\n占比： {d}%");
        // 字体大小
        label.setFontSize("16");
        // 是否显示
        label.setShow(true);
        // 标签位置
        label.setPosition(Position.top);
        pieSeries.setLabel(label);
        // 标签引导线长度
        Map<String, Object> labelLineMap=new HashMap<>();
        labelLineMap.put("length", "40");
        labelLineMap.put("length2","100");
        pieSeries.setPropValue("labelLine", labelLineMap);

        pieSeries.setAnimationDuration(1000);//设置动画时间
        // 默认半径
        pieSeries.setRadius("80");
        // 设置图形扇区选中时样式
        Map<String, Object> itemStyle=new HashMap<>();
        Map<String, Object> emphasis=new HashMap<>();
        itemStyle.put("shadowBlur", 30);//阴影的模糊大小
        itemStyle.put("shadowOffsetX", 0);//阴影偏移x的距离
        itemStyle.put("shadowColor", "rgba(0, 0, 0, 0.5)");//阴影颜色
        emphasis.put("itemStyle", itemStyle);
        pieSeries.setPropValue("emphasis", emphasis);
        // 加入图形队列
        mSeriesList.add(pieSeries);
        return this;
    }

    /**
     * 初始化图形
     */
    public PieChartUtil initChart() {
        // 清空
        mChart.clearData();
        // 显示标题
        mChart.setShowTitle(true);
        // 显示浮动提示
        mChart.setShowTooltip(true);
        // 设置浮动提示触发方式
        mChart.addTooltip("trigger", "item");
        // 图
        mSeriesList = new ArrayList<>();
        // Returns this, so it can be chained with a createPieSeries overload.
        return this;
    }

    /**
     * 返回饼状图数据集
     * @return 数据集合
     */
    public List<PieSeries> getSeries() {
        return mSeriesList;
    }

}
