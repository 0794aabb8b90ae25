/* Stand-in for the achartengine chart library (not served by any registry): drawing settings of one line series. */
package org.achartengine.renderer;

import android.content.Context;
import android.util.TypedValue;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private PointStyle pointStyle;
    private boolean fillPoints;
    private boolean pointed = true;
    private float lineWidth = 1;
    private int displayChartValuesDistance;
    private Context context;

    public void setPointStyle(PointStyle style) {
        this.pointStyle = style;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setFillPoints(boolean fill) {
        this.fillPoints = fill;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    /** Whether the points are drawn at all (true by default). */
    public void setPointed(boolean pointed) {
        this.pointed = pointed;
    }

    public boolean isPointed() {
        return pointed;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDisplayChartValuesDistance(int distance) {
        this.displayChartValuesDistance = distance;
    }

    /** Used to turn sizes given in a TypedValue unit into pixels. */
    public void setContext(Context context) {
        this.context = context;
    }

    /** Text size in a TypedValue unit (1 = dip); without a context the size is taken as pixels. */
    public void setChartValuesTextSize(int unit, float size) {
        if (context == null) {
            setChartValuesTextSize(size);
        } else {
            setChartValuesTextSize(TypedValue.applyDimension(unit, size,
                    context.getResources().getDisplayMetrics()));
        }
    }
}
