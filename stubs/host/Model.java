// Stand-in for the host platform: the data model of an open form.
package host;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/** A form's data entity; setValue converts to the field's type and raises propertyChanged. */
public class Model implements IDataModel {
    private DynamicObject data;
    private final FormView view;

    Model(FormView view, DynamicObject data) {
        this.view = view;
        this.data = data;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        Object old = data.get(key);
        data.set(key, value);
        Object now = data.get(key);
        boolean same = old == null ? now == null
                : now != null && Values.idOf(old) != null && Values.idOf(now) != null && Values.equal(old, now);
        if (!same) {
            PropertyChangedArgs args = new PropertyChangedArgs(() -> key, new ChangeData[]{new ChangeData(old, now)});
            view.raise(p -> p.propertyChanged(args));
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    void setDataEntity(DynamicObject data) {
        this.data = data;
    }

    @Override
    public void setDataChanged(boolean changed) {
        // the stand-in asks no question about unsaved changes on close
    }
}
