// Stand-in for the host platform's kd.bos.form.control.Control.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import host.FormView;
import host.Session;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

/** A control of a form, known by its key; it keeps its listeners for the host to call. */
public class Control {
    private String key;
    private IFormView view;
    private final Set<ClickListener> clickListeners = new LinkedHashSet<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return new ArrayList<>(clickListeners);
    }

    /** Records what the control was told, under its key. */
    protected void record(String what) {
        if (view instanceof FormView) {
            ((FormView) view).record(key + ": " + what);
        } else {
            Session.record(key + ": " + what);
        }
    }
}
