/*
 * Bar card whose series map comes from icds.contractContractTypeStatisticsCard(), drawn unstacked
 * with the base plugin's defaults.
 */
package lbht.contract.ledgalm.card;

import java.util.LinkedHashMap;

import lbht.contract.ledgalm.card.base.BarChartBaseCard;

public class ContractTypeStatisticsCardPlugin extends BarChartBaseCard {

	@Override
	protected LinkedHashMap<String, LinkedHashMap<String, Number>> getChartDataSource(){
		
		return icds.contractContractTypeStatisticsCard();
	}

}
