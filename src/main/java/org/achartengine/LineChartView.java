/*
 * Shows one or two line series from a list of maps in a caller-supplied LinearLayout. With one
 * title it plots each entry's "hr" value; with two it plots "hbp" and "lbp" as separately colored
 * lines. The number of titles given to the constructor decides how many series are built.
 * setYAxisValue and setLineWidth only store values that init reads while building, so they must be
 * called before the first init. init builds the dataset before the renderer and creates the view
 * once; later calls only repaint and do not read the values passed in.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.AbstractChartUtil;

public class LineChartView {
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	private List<XYSeries> serieses = new ArrayList<XYSeries>();
	private XYSeriesRenderer renderer = new XYSeriesRenderer();
	private GraphicalView mChartView;
	private Context context;
	private LinearLayout layout;
	private String[] titles;
	private int max;
	private int min;
	private float lineWidth;

	public LineChartView(Context context, LinearLayout layout, String[] titles) {
		this.context = context;
		this.titles = titles;
		this.layout = layout;
	}

	public void setYAxisValue(int min, int max) {
		this.min = min;
		this.max = max;
	}

	private int getValueMax() {
		return this.max;
	}

	private int getValueMin() {
		return this.min;
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	private float getLineWidth() {
		return this.lineWidth;
	}

	public void init(List<Map<String, Object>> values) {
		if (mChartView == null) {
			setData(titles.length, values);
			setmRenderer(values);
			mChartView = ChartFactory.getLineChartView(context, mDataset,
					mRenderer);
			setmChartView(mChartView);
			layout.addView(mChartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			mChartView.repaint();
		}
	}

	// 设置线条属性，共多少根线
	private XYSeriesRenderer setXYSeriesRenderer(int length, int position) {
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setContext(this.context);

		 renderer.setPointStyle( PointStyle.CIRCLE);//实心圆表示点
		 renderer.setLineWidth(getLineWidth()); //连接线
		 renderer.setFillPoints(true);//实心
		// With two series, positions 0 and 1 get distinct colors; a lone series gets its own
		// color.
		if (length > 1 ) {
			if (position == 0) {			
				renderer.setColor(Color.parseColor("#d45c58"));	    	
		    }
            if(position ==1){
		          renderer.setColor(Color.parseColor("#349d87"));
		      }
		} else {
		    renderer.setColor(Color.parseColor("#069f09"));			
		}

	    renderer.setChartValuesTextSize(1, 14);	    
	    renderer.setDisplayChartValues(true);
	    renderer.setDisplayChartValuesDistance(10);
		return renderer;
	}

    private void setmRenderer(List<Map<String, Object>> values) {
	    // The bounds passed here include the values stored by setYAxisValue; if it was never
	    // called, both are 0.
	    AbstractChartUtil.setChartSettings(mRenderer, "", "", "",
			0, 5, getValueMin(), getValueMax(),
			Color.GRAY, Color.BLACK);
	    mRenderer.setContext(context);
	    
	    List<String> times = new ArrayList<String>();
	    for (int i = 0; i < values.size(); i++) {
			String time = (String) values.get(i).get("time");
			// Drops the first three characters of each "time" String, so each entry must hold a
			// String at least that long.
			String temp = time.substring(3);
			times.add(temp);
		}
	    	
	    mRenderer.setMargins(new int[] {0, 0, 0, 0});
	    mRenderer.setXLabel(times);       
	    mRenderer.setXLabels(5);
	    mRenderer.setYLabels(6);   	
	    mRenderer.setShowLabels(true);//Y坐标刻度值
	    mRenderer.setShowGrid(true);
	    mRenderer.setMarginsColor(Color.parseColor("#ffffff"));
	    mRenderer.setShowYAxis(false);	    
	    mRenderer.setPointSize(dp2px(context, 2));//设置点的大小
	    
	    mRenderer.setApplyBackgroundColor(true);
	    mRenderer.setBackgroundColor(Color.parseColor("#ffffff"));
	    
	    mRenderer.setShowLegend(false);
	    
	    //字体自适应修饰
	    mRenderer.setLabelsTextSize(dp2px(context,10));//标签文字大小
		mRenderer.setXLabelsColor(Color.parseColor("#c8c8c8"));//X轴刻度文字颜色
		mRenderer.setYLabelsColor(0, 0);
		mRenderer.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer.setYLabelsAlign(Paint.Align.CENTER);
		mRenderer.setZoomButtonsVisible(false);
	    mRenderer.setPanEnabled(true);   
	    mRenderer.setZoomEnabled(false,false);
	    // Reads the first series from mDataset, so setData must already have run and titles must
	    // not be empty.
	    mRenderer.setPanLimits(new double[]{0,mDataset.getSeries()[0].getItemCount(),0,0});
	}
    
	public void setData(int len, List<Map<String, Object>> values) {
		String vType = null;
		for (int i = 0; i < len; i++) {
			XYSeries series = new XYSeries("", 0);
			// Overwrites the renderer field on each pass; each series gets its own renderer, added
			// to mRenderer in series order.
			renderer = setXYSeriesRenderer(len, i);
			mRenderer.addSeriesRenderer(renderer);
			int seriesLength = values.size();
			for (int k = 0; k < seriesLength; k++) {
				// Picks the map key for series i: with two titles series 0 reads "hbp" and series
				// 1 reads "lbp"; with one title series 0 reads "hr".
				if (len > 1) {
					if (i == 0) {
						vType = "hbp";
					}
					else if(i ==1){
						vType = "lbp";
					}
				} else {
					if (i == 0) {
						vType = "hr";
					}			
				}
				// X starts at 1, so three entries become points at 1, 2 and 3; each value is cast
				// to Integer.
				series.add(k+1 , (Integer) values.get(k).get(vType));
			}
			mDataset.addSeries(series);	
		}
	}
	
	private void setmChartView(GraphicalView chartView) {
		mChartView = chartView;
	}
	
	public GraphicalView getmChartView() {
		return mChartView;
	}

	/**
	 * Rounds to the nearest pixel for positive input: at density 1.5, 10 dp is 15.0, plus 0.5
	 * gives 15.5, truncated to 15.
	 */
	public int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
