/*
 * Point-line card whose series map comes from icds.contractStatisticsCard(); drawing, and
 * redrawing on an icon click, are inherited from the base plugin.
 */
package lbht.contract.ledgalm.card;

import java.util.LinkedHashMap;

import lbht.contract.ledgalm.card.base.PointLineChartBaseCard;

public class ContractStatisticsCardPlugin extends PointLineChartBaseCard {

	@Override
	protected LinkedHashMap<String, LinkedHashMap<String, Number>> getChartDataSource(){
		
		return icds.contractStatisticsCard();
	}

}
