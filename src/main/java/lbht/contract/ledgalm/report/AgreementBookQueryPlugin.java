/*
 * Builds report rows from fxyz_contractparameter. It reads the organisation list and charge date
 * range from the filter and loads rows with enable 1 and status C within them. Those rows are
 * reduced to one line per organisation, fxyz_identification and contract category. For each
 * fxyz_status value C, G, F, H and E it sums amounts and counts contracts per line, then
 * left-joins the five results onto the lines in turn. A line with no contracts in a status keeps a
 * null amount and quantity for that status.
 */
package lbht.contract.ledgalm.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AgreementBookQueryPlugin extends AbstractReportListDataPlugin {
	
	@Override
	public DataSet query(ReportQueryParam queryParam, Object extra) throws Throwable {
		
		List<FilterItemInfo> filters = queryParam.getFilter().getFilterItems();
		
		DynamicObjectCollection subject=null;
		
		Date beginDate=null;		
		Date endDate=null;
		
		for (FilterItemInfo filterItem : filters) {
	        // Only these three filter keys are used and any others are ignored. A null value
	        // leaves the matching variable null.
	        switch (filterItem.getPropName()) {
	            case "fxyz_org_gl":
	            	subject= filterItem.getValue() == null?null
	            		: (DynamicObjectCollection)filterItem.getValue();
	                break;	               
	            case "fxyz_begin_date":
	            	beginDate = filterItem.getValue() == null ?null 
	            		: (Date) filterItem.getValue() ;
	                break;
	            case "fxyz_end_date":
	            	endDate = filterItem.getValue() == null ? null 
	            		:(Date) filterItem.getValue() ;	            	
	                break;
	            default:
	                break;
	        }
	    }
		// Each condition starts as 1=1, so an absent filter adds nothing when they are combined
		// with and below.
		QFilter qFilter = new QFilter("1","=","1");
		QFilter beginFilter = new QFilter("1","=","1");
		QFilter endFilter = new QFilter("1","=","1");
		ArrayList<Object> idList = new ArrayList<>();
		if(subject!=null) {
			for(  DynamicObject object: subject  ) {
		         idList.add(object.get("id"));
		    }			
		}
		// An empty organisation selection leaves the query unrestricted by organisation.
		if(idList.size()>0) {
			qFilter = new QFilter("org.id","in",idList.toArray());
		}
		if(beginDate!=null) {
			// Both date bounds are inclusive and independent. Example: with only a begin date,
			// rows charged on or after it are kept.
			beginFilter = new QFilter("fxyz_chargedate",">=",beginDate);
		}
		if(endDate!=null) {
			endFilter= new QFilter("fxyz_chargedate","<=",endDate);
		}
		
		QFilter enableQFilter = new QFilter("enable","=","1");
		QFilter statusQFilter = new QFilter("status","=","C");		
		DataSet tzSet = QueryServiceHelper.queryDataSet("1", "fxyz_contractparameter",
				"id countId,org.id orgId,fxyz_identification fxyz_ynumber,fxyz_contractcategory.id contractcategoryId,fxyz_amount,fxyz_status",
				new QFilter[]{qFilter.and(endFilter).and(beginFilter).and(enableQFilter).and(statusQFilter)}, null);
		// The base lines are the distinct combinations of organisation, fxyz_identification and
		// category. Rows with an empty fxyz_identification are dropped here, so they never reach
		// the report.
		DataSet dataSet=tzSet.select("orgId,fxyz_ynumber,contractcategoryId");
		dataSet=dataSet.groupBy(new String[]{"orgId", "fxyz_ynumber", "contractcategoryId"}).finish();
		dataSet=dataSet.where("len(fxyz_ynumber)>0");
		DataSet htSet=tzSet.select("countId,orgId,fxyz_amount,fxyz_ynumber,fxyz_status,contractcategoryId");
		// Grouping by countId as well gives one row per contract with its total amount. The later
		// counts are therefore numbers of contracts per status.
		htSet=htSet.groupBy(new String[]{"countId", "orgId", "fxyz_ynumber", "contractcategoryId", "fxyz_status"}).sum("fxyz_amount").finish();
		
		String[] fields = {"id", "parentId", "fxyz_ynumber", "orgId"};
		DataType[] dataTypes = {DataType.StringType, DataType.StringType, DataType.StringType, DataType.LongType};
		Collection<Object[]> coll = new ArrayList<Object[]>();
		RowMeta rowMeta = RowMetaFactory.createRowMeta(fields, dataTypes);
		CollectionInput inputs = new CollectionInput(rowMeta, coll);
		// The in-memory dataset has the id, parentId, fxyz_ynumber and orgId columns but no rows.
		// The left join therefore keeps every base line and fills id and parentId with null, and
		// these become fxyz_parent_one and fxyz_parent_two.
		DataSet resultDataSet = Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});
		JoinDataSet join = dataSet.join(resultDataSet,JoinType.LEFT);
		dataSet=join.on("fxyz_ynumber", "fxyz_ynumber").on("orgId","orgId")
				.select(new String[]{"orgId","contractcategoryId","fxyz_ynumber"},new String[]{"id","parentId"}).finish();
		dataSet=dataSet.select(new String[]{"fxyz_ynumber","orgId","parentId fxyz_parent_one","id fxyz_parent_two","contractcategoryId fxyz_contractcategory"});
		
		// This block and the four below differ only in the fxyz_status value and the output column
		// names. Each groups one status's contracts per line, summing fxyz_amount and counting
		// rows as its quantity.
		DataSet dlvSet= htSet.where("fxyz_status = 'C' ");		
		dlvSet=dlvSet.select("orgId,contractcategoryId,fxyz_ynumber,fxyz_amount").
				groupBy(new String[]{"orgId", "contractcategoryId", "fxyz_ynumber"}).sum("fxyz_amount").
				count("fxyz_stay_qty").
				finish();
		dlvSet=dlvSet.select("contractcategoryId,fxyz_ynumber,orgId,fxyz_amount fxyz_stay_amount,fxyz_stay_qty");
		
		DataSet lvzSet= htSet.where("fxyz_status = 'G' ");
		lvzSet=lvzSet.select("orgId,contractcategoryId,fxyz_ynumber,fxyz_amount").
				groupBy(new String[]{"orgId", "contractcategoryId", "fxyz_ynumber"}).sum("fxyz_amount").
				count("fxyz_in_qty").
				finish();
		lvzSet=lvzSet.select("contractcategoryId,fxyz_ynumber,orgId,fxyz_amount fxyz_in_amount,fxyz_in_qty");
		
		DataSet gbSet= htSet.where("fxyz_status = 'F' ");
		gbSet=gbSet.select("orgId,contractcategoryId,fxyz_ynumber,fxyz_amount").
				groupBy(new String[]{"orgId", "contractcategoryId", "fxyz_ynumber"}).sum("fxyz_amount").
				count("fxyz_close_qty").
				finish();
		gbSet=gbSet.select("contractcategoryId,fxyz_ynumber,orgId,fxyz_amount fxyz_close_amount,fxyz_close_qty");
		
		DataSet jcSet= htSet.where("fxyz_status = 'H' ");
		jcSet=jcSet.select("orgId,contractcategoryId,fxyz_ynumber,fxyz_amount").
				groupBy(new String[]{"orgId", "contractcategoryId", "fxyz_ynumber"}).sum("fxyz_amount").
				count("fxyz_remove_qty").
				finish();
		jcSet=jcSet.select("contractcategoryId,fxyz_ynumber,orgId,fxyz_amount fxyz_remove_amount,fxyz_remove_qty");
		
		DataSet bgSet= htSet.where("fxyz_status = 'E' ");
		bgSet=bgSet.select("orgId,contractcategoryId,fxyz_ynumber,fxyz_amount").
				groupBy(new String[]{"orgId", "contractcategoryId", "fxyz_ynumber"}).sum("fxyz_amount").
				count("fxyz_change_qty").
				finish();
		bgSet=bgSet.select("contractcategoryId,fxyz_ynumber,orgId,fxyz_amount fxyz_change_amount,fxyz_change_qty");		
		
		// Each left join matches on organisation, category and fxyz_identification and carries
		// forward every column picked so far, plus the two new ones. This is why each select list
		// grows by two. A column left out of a list is lost for the later joins.
		join = dataSet.join(dlvSet,JoinType.LEFT);
		dataSet=join.on("orgId", "orgId").on("fxyz_contractcategory", "contractcategoryId").on("fxyz_ynumber","fxyz_ynumber").
				select(new String[] {"fxyz_ynumber","orgId","fxyz_parent_one","fxyz_parent_two","fxyz_contractcategory"
						},new String[] {"fxyz_stay_amount","fxyz_stay_qty"}).finish();
		
		join = dataSet.join(lvzSet,JoinType.LEFT);
		dataSet=join.on("orgId", "orgId").on("fxyz_contractcategory", "contractcategoryId").on("fxyz_ynumber","fxyz_ynumber").
				select(new String[] {"fxyz_ynumber","orgId","fxyz_parent_one","fxyz_parent_two","fxyz_contractcategory","fxyz_stay_amount",
				"fxyz_stay_qty"
						},new String[] {"fxyz_in_amount","fxyz_in_qty"}).finish();
		
		join = dataSet.join(gbSet,JoinType.LEFT);
		dataSet=join.on("orgId", "orgId").on("fxyz_contractcategory", "contractcategoryId").on("fxyz_ynumber","fxyz_ynumber").
				select(new String[] {"fxyz_ynumber","orgId","fxyz_parent_one","fxyz_parent_two",
						"fxyz_contractcategory","fxyz_stay_amount",
						"fxyz_stay_qty","fxyz_in_amount","fxyz_in_qty"
						},new String[] {"fxyz_close_amount","fxyz_close_qty"}).finish();
		
		join = dataSet.join(jcSet,JoinType.LEFT);
		dataSet=join.on("orgId", "orgId").on("fxyz_contractcategory", "contractcategoryId").on("fxyz_ynumber","fxyz_ynumber").
				select(new String[] {"fxyz_ynumber","orgId","fxyz_parent_one","fxyz_parent_two",
						"fxyz_contractcategory","fxyz_stay_amount",
						"fxyz_stay_qty","fxyz_in_amount","fxyz_in_qty","fxyz_close_amount","fxyz_close_qty"
						},new String[] {"fxyz_remove_amount","fxyz_remove_qty"}).finish();
		
		join = dataSet.join(bgSet,JoinType.LEFT);
		dataSet=join.on("orgId", "orgId").on("fxyz_contractcategory", "contractcategoryId").on("fxyz_ynumber","fxyz_ynumber").
				select(new String[] {"fxyz_ynumber","orgId","fxyz_parent_one","fxyz_parent_two",
						"fxyz_contractcategory",
						"fxyz_stay_amount",
						"fxyz_stay_qty","fxyz_in_amount","fxyz_in_qty","fxyz_close_amount","fxyz_close_qty","fxyz_remove_amount",
						"fxyz_remove_qty"						
						},new String[] {"fxyz_change_amount","fxyz_change_qty"}).finish();
		
		// The final columns drop fxyz_ynumber and rename orgId to fxyz_org. Lines that differ only
		// in fxyz_identification therefore appear as separate rows with the same visible keys.
		dataSet=dataSet.select(new String[]{"orgId fxyz_org","fxyz_parent_one","fxyz_parent_two",
				"fxyz_contractcategory","fxyz_stay_amount","fxyz_stay_qty","fxyz_in_amount","fxyz_in_qty","fxyz_close_amount","fxyz_close_qty",
				"fxyz_remove_amount","fxyz_remove_qty","fxyz_change_amount","fxyz_change_qty"});
		
		return dataSet;
	}
}
