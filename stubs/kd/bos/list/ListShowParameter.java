// Stand-in for the host platform's kd.bos.list.ListShowParameter.
package kd.bos.list;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.FormShowParameter;

/** Opens the list of a bill entity, narrowed by its filter parameter. */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private final FilterParameter listFilterParameter = new FilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public FilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    @Override
    public String toString() {
        String s = ("list of " + billFormId + " " + super.toString().trim()).trim();
        return listFilterParameter.getQFilters().isEmpty() ? s : s + " filter " + listFilterParameter.getQFilters();
    }
}
