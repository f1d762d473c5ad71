// Stand-in for the host platform's kd.bos.entity.filter.FilterParameter.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** Filters that narrow a list. */
public class FilterParameter {
    private final List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setFilter(QFilter filter) {
        qFilters.clear();
        qFilters.add(filter);
    }
}
