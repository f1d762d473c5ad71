// Stand-in for the host platform's kd.bos.entity.list.IListDataProvider.
package kd.bos.entity.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Reads a list's rows. */
public interface IListDataProvider {
    DynamicObjectCollection getData(int start, int limit);

    int getRealCount();
}
