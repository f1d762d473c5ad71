/*
 * After the operation commits, each bill's purchase contract number selects the matching contract
 * parameter records. For every match, the business-flow tracker walks back to that record's source
 * bills of the entity type named in its fxyz_identification field. Each of those bills is flagged
 * and updated one by one, and the matched contract records are then flagged and saved together.
 */
package lbht.contract.ledgalm.opt;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 按合同号将合同录入及其源单的 fxyz_toreceive 置为 true
 */

public class PurchaseReceiptOpt extends AbstractOperationServicePlugIn {

	

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject dataEntity : dataEntities) {
			//获取合同号
			String fxyz_purcontract = dataEntity.getString("fxyz_purcontractnumber");
			// A bill with an empty contract number is skipped.
			if(fxyz_purcontract.length()>0) {
				DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("fxyz_contractparameter", "fxyz_contractno,fxyz_identification,fxyz_billno,id,fxyz_toreceive",
						new QFilter[] { new QFilter("fxyz_contractno", "=", fxyz_purcontract) });
				if (dynamicObjects.length > 0) {
					for(int i=0;i<dynamicObjects.length;i++) {
						// The record's fxyz_identification value is passed as the entity number of
						// the source bills to flag.
						findSourceBills("fxyz_contractparameter",dynamicObjects[i].getLong("id"),dynamicObjects[i].getString("fxyz_identification"));
						dynamicObjects[i].set("fxyz_toreceive", true);
					}
					
				}
				SaveServiceHelper.save(dynamicObjects);
			}
		}
	}

	// 查询指定类型的源单并标记 fxyz_toreceive
	public static void findSourceBills(String entityNumber, Long billids, String tarentityNumber) {
		Map<String, HashSet<Long>> srcBills = BFTrackerServiceHelper.findSourceBills(entityNumber, new Long[] { billids });
		Set<Long> srcBillIds = new HashSet<Long>();
		// Source bills of other entity types are ignored. With no match the set stays empty and
		// nothing is loaded.
		if (srcBills.containsKey(tarentityNumber)) {
			srcBillIds = srcBills.get(tarentityNumber);
		}
		if (!srcBillIds.isEmpty()) {
			for (Long billId : srcBillIds) {
				// Any id whose bill cannot be loaded is skipped.
				DynamicObject billObject = BusinessDataServiceHelper.loadSingle(billId, tarentityNumber);
				if (billObject != null) {
					billObject.set("fxyz_toreceive", true);
					SaveServiceHelper.update(billObject);
				}
			}

		}
	}

	


}
