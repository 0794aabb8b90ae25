/* Stand-in for the achartengine chart library (not served by any registry): draws each category as a ring of arcs sized by its values. */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class DoughnutChart extends AbstractChart {
    private final MultipleCategorySeries mDataset;
    private final DefaultRenderer mRenderer;

    public DoughnutChart(MultipleCategorySeries dataset, DefaultRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    /**
     * Only the rings of arcs are drawn here: the slice titles given with each ring and the legend
     * are never drawn, whereas achartengine's doughnut chart draws both.
     */
    @Override
    public void draw(Canvas canvas, int width, int height) {
        if (mRenderer.isApplyBackgroundColor()) {
            canvas.drawColor(mRenderer.getBackgroundColor());
        }
        int[] m = mRenderer.getMargins();
        float w = width - m[1] - m[3];
        float h = height - m[0] - m[2];
        int categories = mDataset.getCategoriesCount();
        int colors = mRenderer.getSeriesRendererCount();
        if (w <= 0 || h <= 0 || categories == 0 || colors == 0) {
            return;
        }
        float cx = m[1] + w / 2;
        float cy = m[0] + h / 2;
        float radius = Math.min(w, h) / 2;
        // The outer half of the radius is shared out among the rings.
        float ring = radius / 2 / categories;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        for (int c = 0; c < categories; c++) {
            double[] values = mDataset.getValues(c);
            double total = 0;
            for (double v : values) {
                total += v;
            }
            if (total <= 0) {
                continue;
            }
            float r = radius - ring * c - ring / 2;
            RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
            float angle = mRenderer.getStartAngle();
            for (int i = 0; i < values.length; i++) {
                float sweep = (float) (values[i] * 360 / total);
                paint.setColor(mRenderer.getSeriesRendererAt(i % colors).getColor());
                canvas.drawArc(oval, angle, sweep, false, paint);
                angle += sweep;
            }
        }
    }
}
