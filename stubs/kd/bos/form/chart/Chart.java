// Stand-in for the host platform's kd.bos.form.chart.Chart.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

/**
 * A chart control. It keeps its series and axes; refresh() sends them to the client, which here
 * means the view records what the chart now shows.
 */
public class Chart extends Control {
    /**
     * In this stub the chart only holds what it is told in memory: the display settings go into a
     * map that nothing here reads, and refresh just records a text description through the view or
     * the session, whereas the platform's chart control sends its series and axes to the browser
     * to be drawn.
     */
    protected final List<Series> series = new ArrayList<>();
    private final List<Axis> xAxes = new ArrayList<>();
    private final List<Axis> yAxes = new ArrayList<>();
    private final Map<String, Object> props = new LinkedHashMap<>();

    public List<Series> getSeries() {
        return series;
    }

    public List<Axis> getXAxes() {
        return xAxes;
    }

    public List<Axis> getYAxes() {
        return yAxes;
    }

    public void clearData() {
        series.clear();
        xAxes.clear();
        yAxes.clear();
    }

    public void clearGraphic() {
        props.remove("graphic");
    }

    public Axis createXAxis(String name, AxisType type) {
        Axis a = new Axis(name, type);
        xAxes.add(a);
        return a;
    }

    public Axis createYAxis(String name, AxisType type) {
        Axis a = new Axis(name, type);
        yAxes.add(a);
        return a;
    }

    public void setMargin(Position position, String value) {
        props.put("margin." + position, value);
    }

    public void setLegendPropValue(String key, Object value) {
        props.put("legend." + key, value);
    }

    public void setLegendAlign(XAlign x, YAlign y) {
        props.put("legend.align", x + "," + y);
    }

    public void setShowTooltip(boolean show) {
        props.put("tooltip.show", show);
    }

    public void setShowTitle(boolean show) {
        props.put("title.show", show);
    }

    public void setShowLegend(boolean show) {
        props.put("legend.show", show);
    }

    public void addTooltip(String key, Object value) {
        props.put("tooltip." + key, value);
    }

    public void setTitlePropValue(String key, Object value) {
        props.put("title." + key, value);
    }

    public void addFuncPath(List<Object> path) {
        props.put("funcPath." + path, true);
    }

    /** What the chart shows: its category axes and each series with its data. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        for (Axis a : xAxes) {
            if (a.getType() == AxisType.category) {
                sb.append("x ").append(a.getCategorys());
            }
        }
        for (Axis a : yAxes) {
            if (a.getType() == AxisType.category) {
                sb.append(sb.length() == 0 ? "" : "; ").append("y ").append(a.getCategorys());
            }
        }
        for (Series s : series) {
            sb.append(sb.length() == 0 ? "" : "; ").append("series \"").append(s.getName()).append("\" ").append(s.getData());
            if (s instanceof BarSeries && ((BarSeries) s).getStack() != null) {
                sb.append(" stack ").append(((BarSeries) s).getStack());
            }
        }
        return sb.length() == 0 ? "empty" : sb.toString();
    }

    public void refresh() {
        record("chart " + describe());
    }
}
