/* Stand-in for the achartengine chart library (not served by any registry): helpers that fill datasets and renderers. */
package org.achartengine.util;

import java.util.List;
import java.util.Map;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class AbstractChartUtil {

    /** The map keys read by buildBarDataset2, one series each, in this order. */
    private static final String[] BAR_KEYS = {"hbp", "lbp", "hr"};

    public static void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
            String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
            int labelsColor) {
        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }

    /** One series renderer per colour. */
    public static DefaultRenderer buildCategoryRenderer(int[] colors) {
        DefaultRenderer renderer = new DefaultRenderer();
        for (int color : colors) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(color);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    /** One ring per values array, with the titles array at the same position (empty if none). */
    public static MultipleCategorySeries buildMultipleCategoryDataset(String title, List<String[]> titles,
            List<double[]> values) {
        MultipleCategorySeries series = new MultipleCategorySeries(title);
        for (int k = 0; k < values.size(); k++) {
            series.add(k < titles.size() ? titles.get(k) : new String[0], values.get(k));
        }
        return series;
    }

    /**
     * Series "hbp", "lbp" and "hr" from the maps' numbers under those keys; entry k sits at x = k + 1.
     * An entry without a number under a key is left out of that series.
     */
    public static XYMultipleSeriesDataset buildBarDataset2(List<Map<String, Object>> values) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (String key : BAR_KEYS) {
            XYSeries series = new XYSeries(key, 0);
            for (int k = 0; k < values.size(); k++) {
                Object value = values.get(k).get(key);
                if (value instanceof Number) {
                    series.add(k + 1, ((Number) value).doubleValue());
                }
            }
            dataset.addSeries(series);
        }
        return dataset;
    }
}
