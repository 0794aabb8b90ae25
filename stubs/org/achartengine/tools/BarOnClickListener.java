/* Stand-in for the achartengine chart library (not served by any registry): told which bar was tapped. */
package org.achartengine.tools;

public interface BarOnClickListener {

    void onClick(int currentItem);
}
