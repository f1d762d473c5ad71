// Stand-in for the host platform's kd.bos.form.control.events.FilterContainerInitEvent.
package kd.bos.form.control.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

/** The common filter columns of a list. */
public class FilterContainerInitEvent {
    private final List<FilterColumn> commonFilterColumns;

    public FilterContainerInitEvent(List<FilterColumn> commonFilterColumns) {
        this.commonFilterColumns = commonFilterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}
