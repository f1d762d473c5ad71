// Stand-in for the host platform's kd.bos.list.plugin.AbstractListPlugin.
package kd.bos.list.plugin;

import java.util.EventObject;

import host.FormView;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;

/** A list plug-in; it hears its form's main toolbar. */
public class AbstractListPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners(((FormView) getView()).mainToolbar());
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public void setFilter(SetFilterEvent e) {
    }

    public ListSelectedRowCollection getSelectedRows() {
        BillList list = getControl("billlistap");
        return list.getSelectedRows();
    }
}
