// Stand-in for the host platform's kd.bos.list.IListView.
package kd.bos.list;

import kd.bos.form.IFormView;

/** The view of a list of bills. */
public interface IListView extends IFormView {
    String getBillFormId();
}
