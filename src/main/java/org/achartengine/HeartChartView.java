/*
 * Draws one line series from a list of integers, using each value's index as its x coordinate,
 * inside a caller-supplied LinearLayout. init applies the renderer settings and rebuilds the
 * series. On the first call it creates the line chart view; after that it hands the refreshed
 * dataset and renderer to the existing LineChart and repaints. The dataset and multi-series
 * renderer persist across calls, and only the XYSeries is swapped out by setmDataset. setNewData
 * and clearData act on the existing view, so init must come first.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.AbstractChartUtil;

public class HeartChartView {
	private XYSeries mCurrentSeries, series;
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

	
	private GraphicalView chartView;
    
    List<Double> list = new ArrayList<Double>();
    List<Integer> xvalue = new ArrayList<Integer>();
    List<Integer> value = new ArrayList<Integer>();
		
    private Context context;
    private LinearLayout layout;
		
	public HeartChartView(Context context,LinearLayout layout) {
		this.context=context;
		this.layout=layout;
	}
		
	public void init(List<Integer> datavalue){
		if(chartView==null){
			setmRenderer(datavalue);
			setmDataset(datavalue);
			// The single series renderer is added only on the first call, so the renderer keeps
			// one entry for the one series in the dataset.
			XYSeriesRenderer renderer = new XYSeriesRenderer();
			 mRenderer.addSeriesRenderer(renderer);
			 renderer.setPointStyle(PointStyle.CIRCLE);
			 renderer.setFillPoints(false);
			 renderer.setPointed(false);
			 renderer.setColor(Color.parseColor("#2eaedf"));
			 renderer.setLineWidth(3);
			 renderer.setChartValuesTextSize(30);
			 renderer.setDisplayChartValues(false);
			 renderer.setDisplayChartValuesDistance(10);	
			 chartView = ChartFactory.getLineChartView(context, mDataset, mRenderer);
			 layout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}else{
			setmRenderer(datavalue);
			setmDataset(datavalue);
			((LineChart)chartView.getChart()).setDatasetRenderer(mDataset, mRenderer);
			chartView.repaint();
		}
	}
	
	/**
	 * Clears the chart's data through LineChart, then init takes its refresh path and repaints; a
	 * view must already exist.
	 */
	public void setNewData(List<Integer> datavalue) {
		((LineChart)chartView.getChart()).clearData();
		init(datavalue);
	}
	
	private void setmDataset(List<Integer> datavalue) {
		// The previous series is replaced by a new one on every call.
		if (series != null) {
			mDataset.removeSeries(series);
		}
		// setData2 writes into mCurrentSeries, so it must point at the new series before
		// setListData2 runs.
		series = new XYSeries("", 0);
		mCurrentSeries = series;
		setListData2(datavalue);
		mDataset.addSeries(series);
	}
	
	public GraphicalView getChartView(){
		return chartView;
	}
	
	public void clearData(){
		((LineChart)chartView.getChart()).clearData();
		chartView.repaint();
	}

	private void setmRenderer(List<Integer> datavalue) {
		AbstractChartUtil.setChartSettings(mRenderer, "", "", "",
				0, 2550, 0, 255,
				Color.BLACK, Color.BLACK);
		mRenderer.setXLabels(255);
		mRenderer.setYLabels(20);
		mRenderer.setShowGrid(false);
		mRenderer.setMarginsColor(Color.WHITE);
		mRenderer.setApplyBackgroundColor(true);
	    mRenderer.setBackgroundColor(Color.parseColor("#ffffff"));
		mRenderer.setLabelsTextSize(30);
		mRenderer.setLegendTextSize(15);
		mRenderer.setShowAxes(false);
		mRenderer.setShowYAxis(false);
		mRenderer.setShowLabels(true);
		mRenderer.setShowLegend(false);
		mRenderer.setIsEcg(true);
		mRenderer.setPointSize(0);
		mRenderer.setXLabelsColor(Color.RED);
		mRenderer.setYLabelsColor(0, 0);
		mRenderer.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer.setYLabelsAlign(Paint.Align.CENTER);
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setPanEnabled(true);
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setZoomLimits(new double[]{-10, 20, -10, 40});
		// Pan limits follow the data length, so 300 samples allow panning x from 0 to 300.
		mRenderer.setPanLimits(new double[]{0,datavalue.size(), 0, 0});
	}

	private void setData2(List<Integer> x, List<Integer> values) {
		int seriesLength = x.size();
		// Uses x's size as the count; both lists always match in length because setListData2
		// builds them together.
		for (int k = 0; k < seriesLength; k++) {
			mCurrentSeries.add(x.get(k), values.get(k));
		}
	}
	
	/**
	 * Rebuilds the shared value and xvalue lists from scratch each time, so input [70, 72, 71]
	 * yields values [70, 72, 71] at x [0, 1, 2].
	 */
	private void setListData2(List<Integer> datavalue) {
		value.clear();
	    xvalue.clear();
		for(int i = 0; i<datavalue.size(); i++){
			value.add(datavalue.get(i));
		}
		for(int i = 0; i < value.size(); i++){
			xvalue.add(i);
		}
		setData2(xvalue, value);
	}
}
