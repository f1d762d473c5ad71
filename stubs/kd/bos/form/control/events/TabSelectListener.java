// Stand-in for the host platform's kd.bos.form.control.events.TabSelectListener.
package kd.bos.form.control.events;

public interface TabSelectListener {
    void tabSelected(TabSelectEvent event);
}
