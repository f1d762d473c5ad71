// Stand-in for the host platform's kd.bos.form.control.events.ClickListener.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void click(EventObject evt) {
    }
}
