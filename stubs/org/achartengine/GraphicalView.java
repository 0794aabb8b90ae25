/* Stand-in for the achartengine chart library (not served by any registry): the View that shows a chart, pans it and reports bar taps. */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.XYChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.BarOnClickListener;
import org.achartengine.tools.BarOnclick;
import org.achartengine.tools.PanListener;

public class GraphicalView extends View {
    private final AbstractChart mChart;
    private final List<PanListener> panListeners = new ArrayList<PanListener>();
    private BarOnclick barOnclick;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean moved;

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        mChart = chart;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AbstractChart getChart() {
        return mChart;
    }

    /** Redraws; may be called from any thread. */
    public void repaint() {
        postInvalidate();
    }

    public synchronized void addPanListener(PanListener listener) {
        panListeners.add(listener);
    }

    /** Taps on the chart go to the listener while the renderer has bar clicks enabled. */
    public void addBarClickListener(GraphicalView view, BarOnClickListener listener) {
        if (barOnclick == null) {
            barOnclick = new BarOnclick(mChart);
        }
        barOnclick.addBarOnClickListener(view, listener);
    }

    /** Pans this chart as another chart was panned, without telling this view's pan listeners. */
    public void panOther(float oldX, float oldY, float newX, float newY) {
        pan(oldX, newX);
        repaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mChart.draw(canvas, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        XYMultipleSeriesRenderer renderer = mChart instanceof XYChart ? ((XYChart) mChart).getRenderer() : null;
        if (renderer == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                if (renderer.isPanEnabled() && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                if (moved && renderer.isPanEnabled() && pan(lastX, x)) {
                    List<PanListener> listeners;
                    synchronized (this) {
                        listeners = new ArrayList<PanListener>(panListeners);
                    }
                    for (PanListener listener : listeners) {
                        listener.panApplied(lastX, lastY, x, y);
                    }
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && barOnclick != null && renderer.isBarClickEnable()) {
                    barOnclick.apply(x, y);
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Shifts the renderer's x range by the finger's move, kept within the renderer's pan limits.
     * Only x pans, and only when the renderer has both x bounds set. Returns whether anything moved.
     */
    private boolean pan(float oldX, float newX) {
        if (!(mChart instanceof XYChart)) {
            return false;
        }
        XYMultipleSeriesRenderer r = ((XYChart) mChart).getRenderer();
        int[] m = r.getMargins();
        int width = getWidth() - m[1] - m[3];
        double min = r.getXAxisMin();
        double max = r.getXAxisMax();
        if (width <= 0 || Double.isNaN(min) || Double.isNaN(max) || max <= min) {
            return false;
        }
        double span = max - min;
        double newMin = min - (newX - oldX) * span / width;
        double[] limits = r.getPanLimits();
        if (limits != null && limits.length >= 2) {
            newMin = Math.max(limits[0], Math.min(newMin, limits[1] - span));
        }
        if (newMin == min) {
            return false;
        }
        r.setXAxisMin(newMin);
        r.setXAxisMax(newMin + span);
        return true;
    }
}
