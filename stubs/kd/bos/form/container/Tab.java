// Stand-in for the host platform's kd.bos.form.container.Tab.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;

/** A tab container; selecting a tab raises tabSelected on its listeners. */
public class Tab extends Control {
    private final List<TabSelectListener> tabListeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        tabListeners.add(listener);
    }

    public List<TabSelectListener> getTabSelectListeners() {
        return tabListeners;
    }
}
