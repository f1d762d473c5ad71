/*
 * Helpers for the cvp_tda_plan form. The first validates a plan before an operation, and the
 * second prepares the modal test form. Validation checks, in order, that the code is filled and no
 * other plan uses it, that the name is filled, that a business object is chosen, and that no other
 * plan uses that business object. At the first failure it shows a tip and cancels the operation
 * through the event args; otherwise it leaves the operation alone.
 */
package lbht.contract.ledgalm.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 
 * Description : 事务分析辅助工具类
 *
 */
public class TdaUtils {

	/**
	 * 方案编码、方案名称、业务对象必填及唯一性校验
	 */
	public static void volidModleData(IFormView view , IDataModel model , BeforeDoOperationEventArgs args) {
		DynamicObject entity = model.getDataEntity();
		String number = entity.getString("number");
		if(StringUtils.isEmpty(number)) {
			view.showTipNotification(ResManager.loadKDString("方案编码不能为空,请先填写方案编码", "TdaPlanPlugin_0","ai-cvp-plugin"));
			args.setCancel(true);
			return;
		}
		// Comparing a matching row's id with this record's primary key lets a record that is saved
		// again keep its own code.
		Long pkValue = (Long)entity.getPkValue();
		QFilter filter = new QFilter("number", "=", number);
		QFilter[] filters = new QFilter[] {filter};
		DynamicObject dbEntity = QueryServiceHelper.queryOne("cvp_tda_plan", "id", filters);
		if(dbEntity != null && pkValue.compareTo(dbEntity.getLong("id"))!=0) {
			view.showTipNotification(ResManager.loadKDString("方案编码已经存在,请重新输入", "TdaPlanPlugin_1","ai-cvp-plugin"));
			args.setCancel(true);
			return;
		}
		
		String name = entity.getString("name");
		if(StringUtils.isEmpty(name)) {
			view.showTipNotification(ResManager.loadKDString("方案名称不能为空,请先填写方案名称", "TdaPlanPlugin_2","ai-cvp-plugin"));
			args.setCancel(true);
			return;
		}
		DynamicObject busibessObject = entity.getDynamicObject("businessobject");
		if(busibessObject == null) {
			view.showTipNotification(ResManager.loadKDString("使用的业务对象不能为空,请先选择使用的业务对象", "TdaPlanPlugin_3","ai-cvp-plugin"));
			args.setCancel(true);
			return;
		}
		// The business object's primary key is a String and is used directly as the filter value.
		String businessName = (String)busibessObject.getPkValue();
		QFilter tdaFilter = new QFilter("businessobject", "=", businessName);
		QFilter[] tdaFilters = new QFilter[] {tdaFilter};
		DynamicObject data = QueryServiceHelper.queryOne("cvp_tda_plan", "id", tdaFilters);
		if(data!=null) {
			long oldPk = (Long) data.get("id");
			// oldPk is a primitive long, so pkValue is unboxed and the two ids are compared
			// numerically.
			if (oldPk != pkValue) {
				view.showTipNotification(ResManager.loadKDString("该业务对象已配置方案,请重新选择", "TdaPlanPlugin_4","ai-cvp-plugin"));
				args.setCancel(true);
				return;
			}
		}
	}
	
	/**
	 * Opens fxyz_cvp_tda_info as a 1380 by 780 modal, passing the plan id under tda_pk_id and the
	 * mode tdatest under tda_operate_type.
	 */
	public static FormShowParameter getTestShowParameter(long primaryKeyValue) {
		FormShowParameter showParameter = new FormShowParameter();
		StyleCss styleCss = new StyleCss();
		styleCss.setWidth("1380");
		styleCss.setHeight("780");
		showParameter.setFormId("fxyz_cvp_tda_info");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.getOpenStyle().setInlineStyleCss(styleCss);
		showParameter.setCustomParam("tda_pk_id", primaryKeyValue);
		showParameter.setCustomParam("tda_operate_type", "tdatest");
		return showParameter;
	}
	
}
