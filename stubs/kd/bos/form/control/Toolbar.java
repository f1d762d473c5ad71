// Stand-in for the host platform's kd.bos.form.control.Toolbar.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.form.control.events.ItemClickListener;

/** A toolbar; its item clicks go to the listeners registered on it, each once. */
public class Toolbar extends Control {
    private final Set<ItemClickListener> itemListeners = new LinkedHashSet<>();

    public void addItemClickListener(ItemClickListener listener) {
        itemListeners.add(listener);
    }

    public List<ItemClickListener> getItemClickListeners() {
        return new ArrayList<>(itemListeners);
    }
}
