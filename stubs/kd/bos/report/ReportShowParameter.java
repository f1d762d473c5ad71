// Stand-in for the host platform's kd.bos.report.ReportShowParameter.
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;

/** Opens a report form; its query param's filter items are added to every query. */
public class ReportShowParameter extends FormShowParameter {
    private ReportQueryParam queryParam = new ReportQueryParam();

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    @Override
    public String toString() {
        String s = super.toString();
        return queryParam.getFilter().getFilterItems().isEmpty() ? s : s + " query filter " + queryParam.getFilter();
    }
}
