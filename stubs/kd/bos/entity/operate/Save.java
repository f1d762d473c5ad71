// Stand-in for the host platform's kd.bos.entity.operate.Save.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

/** The save operation. */
public class Save extends FormOperate {
    public Save(String operateKey) {
        super(operateKey);
    }
}
