package com.welvidex.widget.TextConsult.location;

import android.view.View;

/**
 * 上部靠左的位置
 * 
 */
public class TopLeftLocation implements ICalculateLocation {
	@Override
	public int[] calculate(int[] locationAnchor, View contentView, View anchor) {
    	// x keeps the anchor's x; y moves up one content height.
    	return new int[] {locationAnchor[0], locationAnchor[1] - contentView.getMeasuredHeight()};
	}
}
