// Stand-in for the host platform's kd.bos.entity.datamodel.IDataModel.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

/** The data of a form; setValue converts to the field's type and raises propertyChanged. */
public interface IDataModel {
    Object getValue(String key);

    void setValue(String key, Object value);

    DynamicObject getDataEntity();

    void setDataChanged(boolean changed);
}
