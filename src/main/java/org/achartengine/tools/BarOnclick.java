/*
 * Turns a tap on a bar chart into a bar index, stores it in the renderer as the current selection,
 * and passes it to every registered listener. The pixel width of one axis unit comes from the
 * GraphicalView supplied when a listener is added.
 */
package org.achartengine.tools;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.BarChart;

public class BarOnclick extends AbstractTool {
	private List<BarOnClickListener> barOnClickListeners = new ArrayList<BarOnClickListener>();
	private int currentItem;
	private GraphicalView graphicalView; 

	public BarOnclick(AbstractChart chart) {
		super(chart);
	}

	@Override
	public void apply(float x, float y) {
	
		/**
		 * 为满足柱状图本身设计的特性，本方法做了特殊定制.不适于其他表不使用.
		 */
		double x1 = mRenderer.getXAxisMax();
		double x0 = mRenderer.getXAxisMin();
		int total = (int) Math.rint(x1 - x0);
	
		int left = mRenderer.getMargins()[1];
		int right = mRenderer.getMargins()[3];
		int xPixelsPerUnit = 0;
		
	
		
		
		
		int width = 0;
		if (mChart instanceof BarChart) {
			if (x1 - x0 != 0 && 	graphicalView != null) {
				width = graphicalView.getMeasuredWidth()
						- left - right;

				// Integer division, e.g. width 500 over total 5 gives 100 pixels per unit.
				xPixelsPerUnit = width / total;
			}
		  
			   x -= left;
			   float tempx=x/xPixelsPerUnit;
			
			 if(x<=((int)(tempx+1))*xPixelsPerUnit
					 && x>=((int)(tempx))*xPixelsPerUnit){
				   // With 100 pixels per unit, a tap 250 pixels past the margin gives tempx 2.5,
				   // so i is 3 and currentItem is 3 plus the axis minimum.
				   int i=(int) (tempx+1);
				  
				   currentItem=(int)(Math.rint(i+x0));
			   }
			
		}

		// 由于本类为点击柱状图就获取当前柱子对应的信息，因此标识为选中标识（IsShow）设置为true
	    mRenderer.setIsShow(true);
	    // If the check above did not match, the previous currentItem is reported again.
	    mRenderer.setCurrent(currentItem);
		notifyBarOnclickListeners();
	}

	private synchronized void notifyBarOnclickListeners() {
		for (BarOnClickListener listener : barOnClickListeners) {
			listener.onClick(currentItem);
		}
	}

	public synchronized void addBarOnClickListener(GraphicalView graphicalView,BarOnClickListener listener) {
		this.barOnClickListeners.add(listener);
		// Each registration replaces the stored view with the latest one.
		this.graphicalView = graphicalView;
	}

	public synchronized void removBarOnClickListener(
			BarOnClickListener listener) {
		this.barOnClickListeners.remove(listener);
	}
}
