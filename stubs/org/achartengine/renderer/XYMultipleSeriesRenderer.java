/* Stand-in for the achartengine chart library (not served by any registry): settings of an XY (line or bar) chart. */
package org.achartengine.renderer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    public enum Orientation {
        HORIZONTAL
    }

    /**
     * Orientation, chart and axis titles, x label count, y label colours, label alignments,
     * chart-wide value text size, margin colour, per-axis zoom and zoom limits are only stored in
     * this stub; achartengine uses them to rotate the chart, draw titles and labels, fill the
     * margins and bound zooming.
     */
    private Orientation orientation = Orientation.HORIZONTAL;
    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    /** NaN means "taken from the data". */
    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private boolean showYAxis = true;
    private int xLabels = 5;
    private int yLabels = 5;
    private List<String> xLabel = new ArrayList<String>();
    private int xLabelsColor = Color.LTGRAY;
    private final Map<Integer, Integer> yLabelsColors = new HashMap<Integer, Integer>();
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private boolean displayChartValues;
    private float chartValuesTextSize = 10;
    private float barWidth;
    private int marginsColor;
    private int gridColor = Color.argb(75, 200, 200, 200);
    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;
    private double[] panLimits;
    private double[] zoomLimits;
    private boolean barClickEnable;
    private boolean ecg;
    private float pointSize = 3;
    private Context context;
    private boolean show;
    private int current;

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setChartTitle(String title) {
        this.chartTitle = title;
    }

    public void setXTitle(String title) {
        this.xTitle = title;
    }

    public void setYTitle(String title) {
        this.yTitle = title;
    }

    public void setXAxisMin(double min) {
        this.xAxisMin = min;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMax(double max) {
        this.xAxisMax = max;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setYAxisMin(double min) {
        this.yAxisMin = min;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMax(double max) {
        this.yAxisMax = max;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setShowYAxis(boolean show) {
        this.showYAxis = show;
    }

    public boolean isShowYAxis() {
        return showYAxis;
    }

    /** Number of x grid steps. */
    public void setXLabels(int count) {
        this.xLabels = count;
    }

    /** Number of y grid steps. */
    public void setYLabels(int count) {
        this.yLabels = count;
    }

    public int getYLabels() {
        return yLabels;
    }

    /** Texts drawn under x = 1, 2, 3 ... in order. */
    public void setXLabel(List<String> labels) {
        this.xLabel = labels;
    }

    public List<String> getXLabel() {
        return xLabel;
    }

    public void setXLabelsColor(int color) {
        this.xLabelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public void setYLabelsColor(int scale, int color) {
        yLabelsColors.put(scale, color);
    }

    public void setXLabelsAlign(Paint.Align align) {
        this.xLabelsAlign = align;
    }

    public void setYLabelsAlign(Paint.Align align) {
        this.yLabelsAlign = align;
    }

    /** When set, every series shows its values, whatever its own renderer says. */
    public void setDisplayChartValues(boolean display) {
        this.displayChartValues = display;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setChartValuesTextSize(float size) {
        this.chartValuesTextSize = size;
    }

    /** Width of one bar in pixels; 0 lets the chart choose. */
    public void setBarWidth(float width) {
        this.barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setMarginsColor(int color) {
        this.marginsColor = color;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        this.zoomXEnabled = x;
        this.zoomYEnabled = y;
    }

    /** {minX, maxX, minY, maxY} that panning keeps the visible x range within. */
    public void setPanLimits(double[] limits) {
        this.panLimits = limits;
    }

    /**
     * Only the first two limits take effect, since only x pans in this stub; achartengine also
     * pans y within the last two.
     */
    public double[] getPanLimits() {
        return panLimits;
    }

    public void setZoomLimits(double[] limits) {
        this.zoomLimits = limits;
    }

    /** Whether a tap on the chart reaches the bar click listeners. */
    public void setBarClickEnable(boolean enable) {
        this.barClickEnable = enable;
    }

    public boolean isBarClickEnable() {
        return barClickEnable;
    }

    public void setIsEcg(boolean ecg) {
        this.ecg = ecg;
    }

    public void setPointSize(float size) {
        this.pointSize = size;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Marks that a bar has been picked; the picked bar number is set by setCurrent. */
    public void setIsShow(boolean show) {
        this.show = show;
    }

    public void setCurrent(int current) {
        this.current = current;
    }
}
