// Stand-in for the host platform's kd.bos.form.events.FilterContainerInitArgs.
package kd.bos.form.events;

import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.FilterContainerInitEvent;

/** The filter container of a list as it is set up. */
public class FilterContainerInitArgs {
    private FilterContainerInitEvent event;

    public FilterContainerInitArgs(FilterContainerInitEvent event) {
        this.event = event;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return event;
    }

    public void setFilterContainerInitEvent(FilterContainerInitEvent event) {
        this.event = event;
    }

    /** The common filter column on that field, or null. */
    public FilterColumn getFilterColumn(String fieldName) {
        for (FilterColumn c : event.getCommonFilterColumns()) {
            if (fieldName.equals(c.getFieldName())) {
                return c;
            }
        }
        return null;
    }
}
