/* Stand-in for the achartengine chart library (not served by any registry): shape of the points on a line. */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
