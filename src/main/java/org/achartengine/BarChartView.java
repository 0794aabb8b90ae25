/*
 * Builds a horizontal bar chart from a list of maps and shows it in a caller-supplied
 * LinearLayout. On its first call init creates the GraphicalView. Each later call rebuilds the
 * dataset, reapplies the renderer settings and pushes both into the existing BarChart before a
 * repaint. The renderer object lasts for the life of this instance, while the dataset field is
 * replaced on every call; clear and setNewData need init to have run first.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.util.AbstractChartUtil;

//柱状图
public class BarChartView {
    private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    private GraphicalView mChartView;
    private Context context;
    private LinearLayout layout;
    private int max;
    private int min;

	public BarChartView(Context context,LinearLayout layout) {
		this.context = context;
		this.layout=layout;
	}
    	
	public void init(List<Map<String, Object>> values){
	    // Only the first call creates and adds a view, so this object puts at most one child into
	    // the layout.
	    if (mChartView == null) {     
	        setRenderer(values);	    		
	        setDataSet(values);
	        int length = renderer.getSeriesRendererCount();
	        for (int i = 0; i < length; i++) {
	            renderer.getSeriesRendererAt(i)
	                    .setDisplayChartValues(true);
	        }	              
	        mChartView = ChartFactory.getBarChartView(context, dataset, renderer,
		            BarChart.Type.DEFAULT);
		    layout.addView(mChartView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));	         
		} else {
			setRenderer(values);	    		
			setDataSet(values);	    		
			((BarChart)mChartView.getChart()).setDatasetRenderer(dataset, renderer);
		    mChartView.repaint();		    	
		}
	}
	    
    private void setRenderer(List<Map<String, Object>> values) {
    	int[] colors={Color.parseColor("#6bd484"),Color.parseColor("#ff898d"),Color.parseColor("#6ad4d2")};
    	     			    	
    	renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		    	
		// Series renderers are added only while none exist, so repeated init calls keep three
		// colored renderers instead of adding three more each time.
		int length = renderer.getSeriesRendererCount() == 0 ? colors.length : 0;
		for (int i = 0; i < length; i++) {
		      SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		      r.setColor(colors[i]);
		      renderer.addSeriesRenderer(r);
		}
		    	
		List<String> times = new ArrayList<String>();
		for (int i = 0; i < values.size(); i++) {
			// Each entry's "time" must be a String at least five characters long; the first five
			// are dropped, so a ten-character value keeps its last five.
			String temp = ((String) values.get(i).get("time")).substring(5);
			times.add(temp);
		}
		renderer.setXLabel(times);
		    	
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(5);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(200);
		renderer.setAxesColor(Color.GRAY);
		renderer.setLabelsColor(Color.LTGRAY);
		renderer.setShowGrid(true);
		renderer.setShowYAxis(false);
		renderer.setMargins(new int[] {0, 0, 0, 0});
		renderer.setXLabels(5);//x轴方向的坐标轴数量，如果有几个柱子就填多少
		renderer.setDisplayValues(true);//显示数值
		renderer.setDisplayChartValues(true);//值显示在图标上
		renderer.setChartValuesTextSize(dp2px(context, 10));
		renderer.setYLabels(10);
		renderer.setLabelsTextSize(dp2px(context, 10));
		renderer.setBarWidth(dp2px(context, 17));
		renderer.setYLabelsColor(0,0);
		renderer.setMarginsColor(Color.WHITE);	
		renderer.setZoomEnabled(false,false);
		renderer.setPanEnabled(true);
		renderer.setBarClickEnable(true);
		// Panning is bounded by the entry count, so with 8 entries x can scroll from 0 to 8 while
		// the visible window spans 0 to 5.
		renderer.setPanLimits(new double[]{0,values.size(),0,0});
    }
    
	private void setDataSet(List<Map<String, Object>> values) {
    	dataset=AbstractChartUtil.buildBarDataset2(values);
    }
    
    public void clear(){
    	((BarChart)mChartView.getChart()).clearData();
		mChartView.repaint();
    }
    
    public void setNewData(List<Map<String, Object>> values){
	    ((BarChart)mChartView.getChart()).clearData();
		init(values);
    }
    
	public GraphicalView getmChartView() {
		return mChartView;
	}
	
	/**
	 * Adds 0.5 before truncating, so positive results round to the nearest pixel: at density 1.5,
	 * 17 dp is 25.5, plus 0.5 gives 26.
	 */
	public int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
