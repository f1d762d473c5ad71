/*
 * Pie card that draws the map from icds.contractStatusDistributionCard(), the same source the
 * status distribution card uses, under its own series name.
 */
package lbht.contract.ledgalm.card;

import java.util.LinkedHashMap;

import lbht.contract.ledgalm.card.base.PieChartBaseCard;

public class CounterpartyRatingCardPlugin extends PieChartBaseCard {

	@Override
	protected LinkedHashMap<String, Number> getChartDataSource(){
		
		return icds.contractStatusDistributionCard();
	}
	@Override
	protected String getPieSeriesName() {
		
		return "相对方评级";
	}
}
