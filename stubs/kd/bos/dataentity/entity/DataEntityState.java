// Stand-in for the host platform's kd.bos.dataentity.entity.DataEntityState.
package kd.bos.dataentity.entity;

/** Whether a data entity was read from the database. */
public class DataEntityState {
    private boolean fromDatabase;

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }
}
