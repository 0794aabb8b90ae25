/* Stand-in for the achartengine chart library (not served by any registry): told of each pan step of a chart view. */
package org.achartengine.tools;

public interface PanListener {

    /** The touch moved from (oldX, oldY) to (newX, newY), in view pixels, and the chart followed. */
    void panApplied(float oldX, float oldY, float newX, float newY);
}
