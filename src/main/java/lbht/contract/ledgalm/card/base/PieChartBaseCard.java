/*
 * Base form plugin for pie cards: after new data is created, and on each click of the
 * fxyz_vectorap icon, it redraws the fxyz_piechartap control through PieChartHelper. Subclasses
 * override getChartDataSource for the label-to-value map and getPieSeriesName for the series name.
 */
package lbht.contract.ledgalm.card.base;

import java.util.EventObject;
import java.util.LinkedHashMap;

import kd.bos.form.chart.PieChart;
import kd.bos.form.control.Vector;
import kd.bos.form.plugin.AbstractFormPlugin;

import lbht.contract.ledgalm.card.util.PieChartHelper;
import lbht.contract.ledgalm.dao.ICardDataSource;
import lbht.contract.ledgalm.dao.impl.CardDataSourceImpl;

public class PieChartBaseCard extends AbstractFormPlugin{
	
	protected ICardDataSource icds = null;
	PieChartHelper pieChartHelper = null;
	public PieChartBaseCard() {
		this.icds = new CardDataSourceImpl();
		this.pieChartHelper = new PieChartHelper();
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
		PieChart oppositetrend = this.getControl("fxyz_piechartap");
		pieChartHelper.drawChart(oppositetrend, getChartDataSource(),getPieSeriesName());
	}
	@Override
	public void click(EventObject evt) {
		
		super.click(evt);
		// The source is cast to Vector before its key is checked; only clicks on fxyz_vectorap
		// trigger a redraw with freshly fetched data.
		Vector vectorIcon = (Vector)evt.getSource();	    
		if ("fxyz_vectorap".equals(vectorIcon.getKey())) {
			
			PieChart oppositetrend = this.getControl("fxyz_piechartap");
			pieChartHelper.drawChart(oppositetrend, getChartDataSource(),getPieSeriesName());
		}
	}
	/**
	 * Both defaults return null; subclasses must override the data source, because
	 * PieChartHelper.drawChart iterates the map.
	 */
	protected LinkedHashMap<String, Number> getChartDataSource(){
		
		return null;
	}
	protected String getPieSeriesName() {
		
		return null;
	}
	
}
