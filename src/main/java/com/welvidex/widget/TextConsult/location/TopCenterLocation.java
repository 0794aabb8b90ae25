package com.welvidex.widget.TextConsult.location;

import android.view.View;

/**
 * 上部居中的位置
 * 
 */
public class TopCenterLocation implements ICalculateLocation {
	@Override
	public int[] calculate(int[] locationAnchor, View contentView, View anchor) {
	   	int[] xy = new int[2];
	   	// Same offset as the bottom variant; truncates toward zero.
	   	int offsetX = (anchor.getWidth() - contentView.getWidth()) / 2;
    	xy[0] = locationAnchor[0] + offsetX;
    	// y moves up by the content's height so it sits just above the anchor.
    	xy[1] = locationAnchor[1] - contentView.getHeight();
    	return xy;
	}

}
