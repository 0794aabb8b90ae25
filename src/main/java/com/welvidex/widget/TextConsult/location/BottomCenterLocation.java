/*
 * Places content horizontally centered directly below an anchor, returning its x and y from the
 * anchor's location.
 */
package com.welvidex.widget.TextConsult.location;

import android.view.View;

/**
 * 底部居中的位置计算
 * 
 */
public class BottomCenterLocation implements ICalculateLocation {
	@Override
	public int[] calculate(int[] locationAnchor, View contentView, View anchor) {
	   	int[] xy = new int[2];
	   	// Half the width difference, so anchor 100 and content 60 give 20; this goes negative when
	   	// the content is wider.
	   	int offsetX = (anchor.getWidth() - contentView.getWidth()) / 2;
    	xy[0] = locationAnchor[0] + offsetX;
    	// The y is the anchor's bottom edge, so the content starts just below it.
    	xy[1] = locationAnchor[1] + anchor.getHeight();
    	return xy;
	}

}
