/* Stand-in for the achartengine chart library (not served by any registry): a chart that draws itself on a canvas. */
package org.achartengine.chart;

import android.graphics.Canvas;

public abstract class AbstractChart {

    /** Draws the whole chart into a width x height area at the canvas origin. */
    public abstract void draw(Canvas canvas, int width, int height);
}
