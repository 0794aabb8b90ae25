/* Stand-in for the achartengine chart library (not served by any registry): base of the line and bar charts. */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class XYChart extends AbstractChart {
    protected XYMultipleSeriesDataset mDataset;
    protected XYMultipleSeriesRenderer mRenderer;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    public void setDatasetRenderer(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    /** Removes all series from the chart's dataset; the renderer is kept. */
    public void clearData() {
        mDataset.clear();
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    /** Draws one series; the point coordinates are in pixels, x and y interleaved. */
    protected abstract void drawSeries(Canvas canvas, Paint paint, float[] points, double[] values,
            SimpleSeriesRenderer renderer, int seriesIndex, int seriesCount, RectF plot);

    /**
     * Unlike achartengine's XY chart, this draw adds no legend, chart title, axis titles or y-axis
     * labels, draws no vertical grid lines, and takes x labels only from the renderer's label
     * list, each at its 1-based position.
     */
    @Override
    public void draw(Canvas canvas, int width, int height) {
        XYMultipleSeriesRenderer r = mRenderer;
        XYSeries[] series = mDataset.getSeries();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (r.isApplyBackgroundColor()) {
            canvas.drawColor(r.getBackgroundColor());
        }
        int[] m = r.getMargins();
        List<String> labels = r.getXLabel();
        boolean drawLabels = r.isShowLabels() && labels != null && !labels.isEmpty();
        float labelsSpace = drawLabels ? r.getLabelsTextSize() * 1.5f : 0;
        RectF plot = new RectF(m[1], m[0], width - m[3], height - m[2] - labelsSpace);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }

        // Visible range: the renderer's bounds, or the data's where one is not set.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        // The range is found over all series together, whatever scale number each series was made
        // with, while achartengine keeps a separate y range for each scale.
        for (XYSeries s : series) {
            for (int i = 0; i < s.getItemCount(); i++) {
                minX = Math.min(minX, s.getX(i));
                maxX = Math.max(maxX, s.getX(i));
                minY = Math.min(minY, s.getY(i));
                maxY = Math.max(maxY, s.getY(i));
            }
        }
        double x0 = Double.isNaN(r.getXAxisMin()) ? minX : r.getXAxisMin();
        double x1 = Double.isNaN(r.getXAxisMax()) ? maxX : r.getXAxisMax();
        double y0 = Double.isNaN(r.getYAxisMin()) ? minY : r.getYAxisMin();
        double y1 = Double.isNaN(r.getYAxisMax()) ? maxY : r.getYAxisMax();
        if (x0 > x1 || y0 > y1) {
            x0 = 0;
            x1 = 1;
            y0 = 0;
            y1 = 1;
        }
        if (x1 == x0) {
            x1 = x0 + 1;
        }
        if (y1 == y0) {
            y1 = y0 + 1;
        }

        paint.setStrokeWidth(1);
        if (r.isShowGrid() && r.getYLabels() > 0) {
            paint.setColor(r.getGridColor());
            for (int i = 0; i <= r.getYLabels(); i++) {
                float y = plot.bottom - plot.height() * i / r.getYLabels();
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
        }
        if (r.isShowAxes()) {
            paint.setColor(r.getAxesColor());
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
            if (r.isShowYAxis()) {
                canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
            }
        }

        double sx = plot.width() / (x1 - x0);
        double sy = plot.height() / (y1 - y0);
        if (drawLabels) {
            paint.setColor(r.getXLabelsColor());
            paint.setTextSize(r.getLabelsTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < labels.size(); i++) {
                float x = (float) (plot.left + (i + 1 + xShift() - x0) * sx);
                if (x >= plot.left && x <= plot.right) {
                    canvas.drawText(labels.get(i), x, height - m[2] - labelsSpace / 4, paint);
                }
            }
        }

        canvas.save();
        canvas.clipRect(plot);
        int rendererCount = r.getSeriesRendererCount();
        for (int k = 0; k < series.length; k++) {
            XYSeries s = series[k];
            float[] points = new float[s.getItemCount() * 2];
            double[] values = new double[s.getItemCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = s.getY(i);
                points[2 * i] = (float) (plot.left + (s.getX(i) + xShift() - x0) * sx);
                points[2 * i + 1] = (float) (plot.bottom - (values[i] - y0) * sy);
            }
            SimpleSeriesRenderer sr = k < rendererCount ? r.getSeriesRendererAt(k) : new SimpleSeriesRenderer();
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(sr.getColor());
            drawSeries(canvas, paint, points, values, sr, k, series.length, plot);
            if (r.isDisplayChartValues() || sr.isDisplayChartValues()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(sr.getChartValuesTextSize());
                paint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < values.length; i++) {
                    String text = values[i] == Math.rint(values[i])
                            ? String.valueOf((long) values[i]) : String.valueOf(values[i]);
                    canvas.drawText(text, valueX(points[2 * i], k, series.length, plot),
                            points[2 * i + 1] - sr.getChartValuesTextSize() / 2, paint);
                }
            }
        }
        canvas.restore();
    }

    /** Units by which points and x labels are drawn to the right of their x value. */
    protected double xShift() {
        return 0;
    }

    /** Where the value text of a point goes horizontally. */
    protected float valueX(float x, int seriesIndex, int seriesCount, RectF plot) {
        return x;
    }
}
