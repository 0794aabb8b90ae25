/* Stand-in for the achartengine chart library (not served by any registry): draws each series as a polyline. */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChart extends XYChart {

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, float[] points, double[] values,
            SimpleSeriesRenderer renderer, int seriesIndex, int seriesCount, RectF plot) {
        XYSeriesRenderer xr = renderer instanceof XYSeriesRenderer ? (XYSeriesRenderer) renderer : null;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(xr != null ? Math.max(1, xr.getLineWidth()) : 1);
        if (points.length >= 4) {
            Path path = new Path();
            path.moveTo(points[0], points[1]);
            for (int i = 2; i < points.length; i += 2) {
                path.lineTo(points[i], points[i + 1]);
            }
            canvas.drawPath(path, paint);
        }
        float radius = mRenderer.getPointSize();
        // Points are drawn only as plain circles; achartengine's line chart also offers other
        // point shapes such as squares and triangles.
        if (xr != null && xr.isPointed() && xr.getPointStyle() == PointStyle.CIRCLE && radius > 0) {
            paint.setStyle(xr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < points.length; i += 2) {
                canvas.drawCircle(points[i], points[i + 1], radius, paint);
            }
        }
    }
}
