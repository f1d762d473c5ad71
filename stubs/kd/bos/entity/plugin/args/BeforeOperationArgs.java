// Stand-in for the host platform's kd.bos.entity.plugin.args.BeforeOperationArgs.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/** The operation key and the bills an operation runs on. */
public class BeforeOperationArgs {
    private final String operationKey;
    private final DynamicObject[] dataEntities;

    public BeforeOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
