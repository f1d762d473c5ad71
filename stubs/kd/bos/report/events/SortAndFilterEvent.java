// Stand-in for the host platform's kd.bos.report.events.SortAndFilterEvent.
package kd.bos.report.events;

/** Whether a report column may be sorted and filtered. */
public class SortAndFilterEvent {
    private final String column;
    private boolean filter;
    private boolean sort;

    public SortAndFilterEvent(String column) {
        this.column = column;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    public void setSort(boolean sort) {
        this.sort = sort;
    }
}
