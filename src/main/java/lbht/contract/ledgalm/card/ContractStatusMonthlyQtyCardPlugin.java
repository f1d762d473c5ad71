/*
 * Bar card for icds.contractStatusMonthlyQtyCard(); getStack returns true, so its series share one
 * stack instead of being drawn with rounded tops.
 */
package lbht.contract.ledgalm.card;

import java.util.LinkedHashMap;

import lbht.contract.ledgalm.card.base.BarChartBaseCard;

public class ContractStatusMonthlyQtyCardPlugin extends BarChartBaseCard {

	@Override
	protected LinkedHashMap<String, LinkedHashMap<String, Number>> getChartDataSource(){
		
		return icds.contractStatusMonthlyQtyCard();
	}
	@Override
	protected boolean getStack() {
		
		return true;
	}
}
