/* Stand-in for the achartengine chart library (not served by any registry): base of the touch tools of a chart. */
package org.achartengine.tools;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.XYChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class AbstractTool {
    protected AbstractChart mChart;
    /** The chart's renderer when it is an XY chart, else null. */
    protected XYMultipleSeriesRenderer mRenderer;

    public AbstractTool(AbstractChart chart) {
        mChart = chart;
        if (chart instanceof XYChart) {
            mRenderer = ((XYChart) chart).getRenderer();
        }
    }

    /** Acts on a touch at (x, y), in view pixels. */
    public abstract void apply(float x, float y);
}
