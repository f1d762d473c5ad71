// Stand-in for the host platform's kd.bos.entity.report.ReportQueryParam.
package kd.bos.entity.report;

/** What a report query is asked with. */
public class ReportQueryParam {
    private FilterInfo filter = new FilterInfo();

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }
}
