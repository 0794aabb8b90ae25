/* Stand-in for the achartengine chart library (not served by any registry): draws the series as bars side by side. */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart extends XYChart {

    public enum Type {
        DEFAULT
    }

    private final Type type;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
        this.type = type;
    }

    private float barWidth(RectF plot, int seriesCount) {
        if (mRenderer.getBarWidth() > 0) {
            return mRenderer.getBarWidth();
        }
        return Math.max(1, plot.width() / 20 / Math.max(1, seriesCount));
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, float[] points, double[] values,
            SimpleSeriesRenderer renderer, int seriesIndex, int seriesCount, RectF plot) {
        float width = barWidth(plot, seriesCount);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < points.length; i += 2) {
            float left = valueX(points[i], seriesIndex, seriesCount, plot) - width / 2;
            canvas.drawRect(left, Math.min(points[i + 1], plot.bottom), left + width, plot.bottom, paint);
        }
    }

    /** The bars of x value v fill the unit cell from v - 1 to v, so bar n is the n-th cell from 0. */
    @Override
    protected double xShift() {
        return -0.5;
    }

    /** Bars of one x value stand side by side, centred on it. */
    @Override
    protected float valueX(float x, int seriesIndex, int seriesCount, RectF plot) {
        return x + (seriesIndex - (seriesCount - 1) / 2f) * barWidth(plot, seriesCount);
    }
}
