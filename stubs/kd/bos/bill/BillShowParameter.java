// Stand-in for the host platform's kd.bos.bill.BillShowParameter.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Opens a bill form, a stored bill when a primary key is given. */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    @Override
    public String toString() {
        return super.toString() + (pkId == null ? "" : " pk " + pkId);
    }
}
