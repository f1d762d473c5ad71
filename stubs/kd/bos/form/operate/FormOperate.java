// Stand-in for the host platform's kd.bos.form.operate.FormOperate.
package kd.bos.form.operate;

/** An operation of a form, known by its key. */
public class FormOperate {
    private final String operateKey;

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
