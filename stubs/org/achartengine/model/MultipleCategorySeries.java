/* Stand-in for the achartengine chart library (not served by any registry): rings of titled values for a doughnut chart. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class MultipleCategorySeries {
    private final String title;
    private final List<String[]> titles = new ArrayList<String[]>();
    private final List<double[]> values = new ArrayList<double[]>();

    public MultipleCategorySeries(String title) {
        this.title = title;
    }

    /** Adds one ring: a value per slice, with its slice titles. */
    public void add(String[] sliceTitles, double[] sliceValues) {
        titles.add(sliceTitles);
        values.add(sliceValues);
    }

    public int getCategoriesCount() {
        return values.size();
    }

    public double[] getValues(int category) {
        return values.get(category);
    }
}
