/*
 * Pie card that draws icds.contractStatusDistributionCard() as one series under a fixed Chinese
 * series name; loading and redrawing on an icon click come from the base.
 */
package lbht.contract.ledgalm.card;

import java.util.LinkedHashMap;

import lbht.contract.ledgalm.card.base.PieChartBaseCard;

public class ContractStatusDistributionCardPlugin extends PieChartBaseCard {

	@Override
	protected LinkedHashMap<String, Number> getChartDataSource(){
		
		return icds.contractStatusDistributionCard();
	}
	
	@Override
	protected String getPieSeriesName() {
		
		return "合同状态分布统计";
	}
	

}
