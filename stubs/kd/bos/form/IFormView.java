// Stand-in for the host platform's kd.bos.form.IFormView.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

/** An open form: its model, controls and page cache, and what it is told to show. */
public interface IFormView {
    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    IFormView getParentView();

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer delay);

    void showSuccessNotification(String message);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> props);

    void returnDataToParent(Object data);

    void close();

    void sendFormAction(IFormView view);

    OperationResult invokeOperation(String operationKey);

    void openUrl(String url);

    void addClientCallBack(String name, int milliseconds);
}
