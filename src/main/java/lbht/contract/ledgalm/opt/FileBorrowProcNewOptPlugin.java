/*
 * Sets a borrowing bill's borrow status and, on audit, hands the borrowed contract's files over to
 * it. Before the transaction each record gets a status code chosen by the operation key. After an
 * audit, the attachments in the linked contract record's fxyz_attachment_pof panel are bound to
 * this bill's attachmentpanel, and the contract record's own fxyz_borrowstatus is set back to 0.
 * onPreparePropertys adds both fields so the later steps can read them from the data entities.
 */
package lbht.contract.ledgalm.opt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttDto;
import kd.bos.servicehelper.AttachmentDto;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import lbht.common.util.LBHTAttachmentServiceHelper;

public class FileBorrowProcNewOptPlugin extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(FileBorrowProcNewOptPlugin.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("fxyz_contractparameterid");
        e.getFieldKeys().add("fxyz_borrowstatus");
    }
    /**
     * Runs for every operation this plugin is bound to. The switch below decides per key, and any
     * key it does not list leaves the status untouched.
     */
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        Arrays.stream(e.getDataEntities()).forEach(model -> beforeAuditTransaction(e,model));
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);

        if(e.getOperationKey().equals("audit")){
            Arrays.stream(e.getDataEntities()).forEach(model -> afterAuditTransaction(e,model));
        }
    }

    /**
     * Example: submit writes 3, audit writes 1, and both unaudit and unsubmit write 0. The value
     * is only set on the in-memory entity here.
     */
    private void beforeAuditTransaction(BeforeOperationArgs e, DynamicObject model) {
        switch (e.getOperationKey()){
            case "audit":
                model.set("fxyz_borrowstatus","1");
                break;
            case "submit":
                model.set("fxyz_borrowstatus","3");
                break;
            case "unaudit":
                model.set("fxyz_borrowstatus","0");
                break;
            case "unsubmit":
                model.set("fxyz_borrowstatus","0");
                break;
            default:
                break;
        }
    }
    private void afterAuditTransaction(AfterOperationArgs e, DynamicObject model) {
        // The contract id read from the bill is used twice: to find the source attachments and to
        // load the contract record for the status reset.
        Object contractparameterId = model.get("fxyz_contractparameterid");
        Object pkValue = model.getPkValue();
        //绑定附件
        try {
            List<AttDto> attDtoList = new ArrayList<>();
            List<Map<String, Object>> list = AttachmentServiceHelper.getAttachments("fxyz_contractparameter", contractparameterId, "fxyz_attachment_pof");
            for (Map<String, Object> attachment : list) {
                Object attPkId = attachment.get("attPkId");
                // Each attachment is looked up by its attPkId to get the stored resource path and
                // size. The new entry points at that path, so no file content is read here.
                AttachmentDto attachmentInfoByAttPk = AttachmentServiceHelper.getAttachmentInfoByAttPk(attPkId);
                String resourcePath = attachmentInfoByAttPk.getResourcePath();
                AttDto attDto = new AttDto();
                attDto.setPath(resourcePath);
                attDto.setAttKey("attachmentpanel");
                attDto.setSize(attachmentInfoByAttPk.getSize());
                attDtoList.add(attDto);
            }

            // All entries are bound in one call, keyed by this bill's form and primary key. If the
            // contract has no attachments the list is empty.
            Map<String, Object> map = AttachmentServiceHelper.genBindingParam("fxyz_fileborrowprocnew", pkValue.toString(), attDtoList);
            LBHTAttachmentServiceHelper.bindingAttachment(map);

        } catch (Exception ex) {
            // Any failure while collecting or binding is only logged. The audit still completes
            // and the status reset below still runs.
            logger.error("\u7ed1\u5b9a\u9644\u4ef6\u62a5\u9519", ex);
        }

        //回退借阅状态
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(Long.valueOf(contractparameterId.toString()), "fxyz_contractparameter");
        // If the contract record cannot be loaded nothing is reset. Otherwise only its borrow
        // status is changed and written back.
        if(dynamicObject!=null){
            dynamicObject.set("fxyz_borrowstatus","0");
            SaveServiceHelper.update(dynamicObject);
        }
    }
}
