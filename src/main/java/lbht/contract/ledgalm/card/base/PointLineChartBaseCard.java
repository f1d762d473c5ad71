/*
 * Base form plugin for point-line cards: it listens for clicks on the fxyz_vectorap icon and draws
 * the fxyz_pointlinechartap control through PointLineChartHelper after new data is created and
 * again on each icon click. Subclasses only override getChartDataSource.
 */
package lbht.contract.ledgalm.card.base;

import java.util.EventObject;
import java.util.LinkedHashMap;

import kd.bos.form.chart.PointLineChart;
import kd.bos.form.control.Vector;
import kd.bos.form.plugin.AbstractFormPlugin;

import lbht.contract.ledgalm.card.util.PointLineChartHelper;
import lbht.contract.ledgalm.dao.ICardDataSource;
import lbht.contract.ledgalm.dao.impl.CardDataSourceImpl;

public class PointLineChartBaseCard extends AbstractFormPlugin{
	
	protected ICardDataSource icds = null;
	PointLineChartHelper pointLineChartHelper = null;
	public PointLineChartBaseCard() {
		this.icds = new CardDataSourceImpl();
		this.pointLineChartHelper = new PointLineChartHelper();
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Vector vectorIcon = this.getView().getControl("fxyz_vectorap");
		vectorIcon.addClickListener(this);
		
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		PointLineChart oppositetrend = this.getControl("fxyz_pointlinechartap");
		// Passing false keeps categories on the X axis and values on the Y axis.
		pointLineChartHelper.drawChart(oppositetrend, getChartDataSource(),false);
	}
	@Override
	public void click(EventObject evt) {
		
		super.click(evt);
		Vector vectorIcon = (Vector)evt.getSource();	    
		if ("fxyz_vectorap".equals(vectorIcon.getKey())) {
			
			PointLineChart oppositetrend = this.getControl("fxyz_pointlinechartap");
			pointLineChartHelper.drawChart(oppositetrend, getChartDataSource(),false);
		}
	}
	/**
	 * Null by default; a subclass must return a map of series name to category-value pairs,
	 * because drawChart iterates it.
	 */
	protected LinkedHashMap<String, LinkedHashMap<String, Number>> getChartDataSource(){
		
		return null;
	}
}
