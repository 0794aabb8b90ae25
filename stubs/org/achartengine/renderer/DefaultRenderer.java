/* Stand-in for the achartengine chart library (not served by any registry): chart-wide drawing settings and series renderers. */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
    private boolean applyBackgroundColor;
    private int backgroundColor = Color.TRANSPARENT;
    private boolean panEnabled = true;
    /**
     * Zoom, zoom buttons, shown values, legend, scroll mode, label colour and the legend, title
     * and axis-title text sizes are only stored in this stub and nothing draws with them, whereas
     * achartengine's charts and view use them for zooming, the legend and the titles.
     */
    private boolean zoomEnabled = true;
    private boolean zoomButtonsVisible;
    private boolean displayValues;
    private float startAngle;
    private boolean showAxes = true;
    private boolean showLabels = true;
    private boolean showGrid;
    private boolean showLegend = true;
    private boolean inScroll;
    private int[] margins = new int[] {10, 10, 10, 10};
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private float chartTitleTextSize = 15;
    private float axisTitleTextSize = 12;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public void setApplyBackgroundColor(boolean apply) {
        this.applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setPanEnabled(boolean enabled) {
        this.panEnabled = enabled;
    }

    public boolean isPanEnabled() {
        return panEnabled;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public void setZoomButtonsVisible(boolean visible) {
        this.zoomButtonsVisible = visible;
    }

    public void setDisplayValues(boolean display) {
        this.displayValues = display;
    }

    /** Angle in degrees where the first slice starts (0 = three o'clock, -90 = top). */
    public void setStartAngle(float angle) {
        this.startAngle = angle;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setShowAxes(boolean show) {
        this.showAxes = show;
    }

    public boolean isShowAxes() {
        return showAxes;
    }

    public void setShowLabels(boolean show) {
        this.showLabels = show;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public void setShowGrid(boolean show) {
        this.showGrid = show;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowLegend(boolean show) {
        this.showLegend = show;
    }

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }

    /** Top, left, bottom, right, in pixels. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setAxesColor(int color) {
        this.axesColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setLabelsColor(int color) {
        this.labelsColor = color;
    }

    public void setLabelsTextSize(float size) {
        this.labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLegendTextSize(float size) {
        this.legendTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        this.chartTitleTextSize = size;
    }

    public void setAxisTitleTextSize(float size) {
        this.axisTitleTextSize = size;
    }
}
