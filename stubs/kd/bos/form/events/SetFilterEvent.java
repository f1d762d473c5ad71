// Stand-in for the host platform's kd.bos.form.events.SetFilterEvent.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** Filters that plug-ins add to a list before its rows are read. */
public class SetFilterEvent extends EventObject {
    private final List<QFilter> qFilters = new ArrayList<>();

    public SetFilterEvent(Object source) {
        super(source);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
