// Stand-in for the host platform's kd.bos.form.control.events.ChartClickEvent.
package kd.bos.form.control.events;

import java.util.EventObject;

/** A click on a chart: the series and the item (bar, slice, point) clicked. */
public class ChartClickEvent extends EventObject {
    private final String seriesName;
    private final String name;

    public ChartClickEvent(Object source, String seriesName, String name) {
        super(source);
        this.seriesName = seriesName;
        this.name = name;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getName() {
        return name;
    }
}
