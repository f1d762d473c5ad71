/*
 * Supports archiving a contract file with a stamped attachment. After binding, the form fills in
 * the current user as archivist and the current time. The "archive" operation is cancelled unless
 * the attachment count field is above zero, and when it goes ahead it sets the archived flag and
 * state E before running. After a successful archive, the source bill is loaded and set to file
 * status B and state E. Upload and remove events on the attachment panel add or drop each file uid
 * in the page cache, and closing the form returns "close" to its parent.
 */
package lbht.contract.ledgalm.formplugin;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class FileAddressFormPlugin extends AbstractFormPlugin implements UploadListener {
	private static String FXYZ_CONTRAST="fxyz_contrast";

	@Override
	public void registerListener(EventObject e) {
		AttachmentPanel attachmentPanel=this.getView().getControl("fxyz_attachment_pof");
		attachmentPanel.addUploadListener(this);
	}
	

	@Override
	public void afterCreateNewData(EventObject e) {
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		//带上档案管理员、归档时间
		this.getModel().setValue("fxyz_archive_user",BusinessDataServiceHelper.loadSingle(Long.valueOf(RequestContext.get().getCurrUserId()),"bos_user"));
		this.getModel().setValue("fxyz_archive_time",new Date());

	}
	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		super.beforeItemClick(evt);

	}

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();

        String name= operate.getOperateKey();
        switch (name){
            case "archive":
                Integer attachementCount = (Integer)this.getModel().getValue("fxyz_attachmentcountfield");
                // The null check runs first, so a missing count cancels the operation instead of
                // failing when the value is unboxed.
                if(attachementCount == null || attachementCount == 0){
                    args.setCancel(true);
                    getView().showTipNotification("请上传已盖章附件！",10000);
                }else{
                    this.getModel().setValue("fxyz_is_archive",true);
                    this.getModel().setValue("fxyz_astate","E");
                }
                break;
        }
    }

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String name= afterDoOperationEventArgs.getOperateKey();
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		// A missing operation result is treated as success, just like a successful one.
		if("archive".equals(name) && (operationResult == null || operationResult.isSuccess())){
				Object srcbillid = this.getModel().getValue("fxyz_srcbillid");
				Object identification = this.getModel().getValue("fxyz_identification");
				if(srcbillid != null && identification != null){
					// fxyz_identification holds the entity name of the source bill, and
					// fxyz_srcbillid holds its primary key. Both must be present.
					DynamicObject srcContract = BusinessDataServiceHelper.loadSingle(srcbillid, identification.toString());
                    if(srcContract != null) {
                        srcContract.set("fxyz_filestatus", "B");
                        srcContract.set("fxyz_astate", "E");
                        // 更新数据
                        SaveServiceHelper.update(new DynamicObject[]{srcContract});
                    }
				}
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		getView().returnDataToParent("close");
	}

	@Override
	public void remove(UploadEvent evt) {
		Control source = (Control) evt.getSource();
		if(StringUtils.equals(source.getKey(), "fxyz_attachment_pof")){
			for(Object url:evt.getUrls()){
				// Each removed file's uid is dropped from the page cache, undoing the entry that
				// afterUpload wrote.
				getPageCache().remove((String)((Map)url).get("uid"));
			}
		}
	}

	@Override
	public void afterUpload(UploadEvent evt) {
		Control source = (Control) evt.getSource();
		if(StringUtils.equals(source.getKey(), "fxyz_attachment_pof")){
			for(Object url:evt.getUrls()){
				// Each uploaded file's uid is recorded in the page cache with the value "1".
				getPageCache().put((String)((Map)url).get("uid"), "1");
			}
		}
		
	}
	
	
}
