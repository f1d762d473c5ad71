// Stand-in for the host platform's kd.bos.entity.datamodel.IListModel.
package kd.bos.entity.datamodel;

import kd.bos.entity.list.IListDataProvider;

/** The data behind a list control. */
public interface IListModel {
    IListDataProvider getProvider();
}
