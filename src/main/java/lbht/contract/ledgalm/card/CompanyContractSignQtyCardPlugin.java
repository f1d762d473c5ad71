/*
 * Point-line card whose series map comes from icds.contractCompanyContractSignQtyCard(); the base
 * plugin draws it on creation and on each icon click.
 */
package lbht.contract.ledgalm.card;

import java.util.LinkedHashMap;

import lbht.contract.ledgalm.card.base.PointLineChartBaseCard;

public class CompanyContractSignQtyCardPlugin extends PointLineChartBaseCard {

	@Override
	protected LinkedHashMap<String, LinkedHashMap<String, Number>> getChartDataSource(){
		
		return icds.contractCompanyContractSignQtyCard();
	}

}
