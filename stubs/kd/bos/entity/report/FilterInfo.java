// Stand-in for the host platform's kd.bos.entity.report.FilterInfo.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/** A report's filter: its filter fields' values and the column header filters. */
public class FilterInfo {
    private final List<FilterItemInfo> filterItems = new ArrayList<>();
    private final List<QFilter> headFilters = new ArrayList<>();

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    public List<QFilter> getHeadFilters() {
        return headFilters;
    }

    public void addFilterItem(String propName, Object value) {
        filterItems.add(new FilterItemInfo(propName, value));
    }

    /** The item of that name (the last one added), or null. */
    public FilterItemInfo getFilterItem(String propName) {
        FilterItemInfo found = null;
        for (FilterItemInfo i : filterItems) {
            if (i.getPropName().equals(propName)) {
                found = i;
            }
        }
        return found;
    }

    private Object value(String propName) {
        FilterItemInfo i = getFilterItem(propName);
        return i == null ? null : i.getValue();
    }

    public DynamicObject getDynamicObject(String propName) {
        return (DynamicObject) value(propName);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String propName) {
        return (DynamicObjectCollection) value(propName);
    }

    public String getString(String propName) {
        return Values.toText(value(propName));
    }

    public Date getDate(String propName) {
        return Values.toDate(value(propName));
    }

    @Override
    public String toString() {
        return filterItems + (headFilters.isEmpty() ? "" : " head " + headFilters);
    }
}
