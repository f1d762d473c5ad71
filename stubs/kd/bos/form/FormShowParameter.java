// Stand-in for the host platform's kd.bos.form.FormShowParameter.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

/** What form to open, how, with which custom parameters. */
public class FormShowParameter {
    private String formId;
    private String caption;
    private OperationStatus status;
    private CloseCallBack closeCallBack;
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    /** The parameter whose custom params the opened form reads: this one. */
    public FormShowParameter getShowParameter() {
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(formId == null ? "" : formId);
        if (caption != null) {
            sb.append(" \"").append(caption).append('"');
        }
        String style = (openStyle + (status == null ? "" : " " + status)).trim();
        if (!style.isEmpty()) {
            sb.append(" [").append(style).append(']');
        }
        if (!customParams.isEmpty()) {
            sb.append(" params ").append(customParams);
        }
        if (closeCallBack != null) {
            sb.append(" callback ").append(closeCallBack.getActionId());
        }
        return sb.toString();
    }
}
