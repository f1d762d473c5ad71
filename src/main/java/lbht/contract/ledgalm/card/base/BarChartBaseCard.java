/*
 * Base form plugin for bar-chart cards: after new data is created, and whenever the fxyz_vectorap
 * icon is clicked, it redraws the fxyz_barchartap control through BarChartHelper. Subclasses
 * supply the two-level series map by overriding getChartDataSource and can turn on stacking
 * through getStack; the data source and helper are built once per plugin instance.
 */
package lbht.contract.ledgalm.card.base;

import java.util.EventObject;
import java.util.LinkedHashMap;

import kd.bos.form.chart.BarChart;
import kd.bos.form.control.Vector;
import kd.bos.form.plugin.AbstractFormPlugin;

import lbht.contract.ledgalm.card.util.BarChartHelper;
import lbht.contract.ledgalm.dao.ICardDataSource;
import lbht.contract.ledgalm.dao.impl.CardDataSourceImpl;

public class BarChartBaseCard extends AbstractFormPlugin{
	
	protected ICardDataSource icds = null;
	BarChartHelper barChartHelper = null;
	public BarChartBaseCard() {
		this.icds = new CardDataSourceImpl();
		this.barChartHelper = new BarChartHelper();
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
		BarChart oppositetrend = this.getControl("fxyz_barchartap");
		barChartHelper.drawChart(oppositetrend, getChartDataSource(),false,getStack());
	}
	/**
	 * Redraws with a fresh getChartDataSource call; the cast expects the event source to be the
	 * Vector registered in registerListener.
	 */
	@Override
	public void click(EventObject evt) {
		
		super.click(evt);
		Vector vectorIcon = (Vector)evt.getSource();	    
		if ("fxyz_vectorap".equals(vectorIcon.getKey())) {
			
			BarChart oppositetrend = this.getControl("fxyz_barchartap");
			barChartHelper.drawChart(oppositetrend, getChartDataSource(),false,getStack());
		}
	}
	/**
	 * Null by default; subclasses must override it, because BarChartHelper.drawChart reads the
	 * map's keys.
	 */
	protected LinkedHashMap<String, LinkedHashMap<String, Number>> getChartDataSource(){
		
		return null;
	}
	protected boolean getStack() {
		
		return false;
	}
	
}
