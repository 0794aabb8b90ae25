/*
 * Builds a two-color doughnut chart from a list of double arrays and adds it to a caller-supplied
 * LinearLayout. The constructor wraps the single titles array in a list and creates the category
 * renderer. init configures that renderer, builds the dataset through AbstractChartUtil and adds a
 * new view on every call.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.util.AbstractChartUtil;

//饼状图
public class PieChartView {
    private DefaultRenderer renderer;
    private List<String[]> titles;
    private Context context;
    private LinearLayout layout;
	
	public PieChartView(Context context,LinearLayout layout,String[] titles) {
		this.context=context;
		this.layout=layout;
		this.titles=new ArrayList<String[]>();
		this.titles.add(titles);
		renderer=AbstractChartUtil.buildCategoryRenderer(new int[] {Color.parseColor("#64faec"),Color.parseColor("#d9dcdc")});	
	}
	
	public void init(List<double[]> values){
		renderer.setApplyBackgroundColor(true);
		renderer.setPanEnabled(false);
		renderer.setZoomEnabled(false);
		renderer.setDisplayValues(true);
		renderer.setStartAngle(-90);
		renderer.setShowAxes(true);	
		renderer.setShowLabels(false);
		renderer.setShowGrid(true);
        renderer.setInScroll(true);
        renderer.setShowLegend(false);
        // Logs the renderer's four margins and its axes color at error level each time init runs.
        Log.e("margins", "上："+renderer.getMargins()[0]+"，左"+renderer.getMargins()[1]+",下"+renderer.getMargins()[2]+"，右"+renderer.getMargins()[3]+"---"+renderer.getAxesColor());
	    GraphicalView mChartView = ChartFactory.getDoughnutChartView(context, AbstractChartUtil.buildMultipleCategoryDataset("", titles, values), renderer);
	    layout.addView(mChartView);	
	}
}
