package com.welvidex.widget.TextConsult.location;

import android.view.View;

/**
 * 上部靠右的位置
 * 
 */
public class TopRightLocation implements ICalculateLocation {
	@Override
	public int[] calculate(int[] locationAnchor, View contentView, View anchor) {
	   	int[] xy = new int[2];
	   	// Example: anchor 100 wide, content 60 gives offset 40, so x = anchorX + 40.
	   	int offsetX = anchor.getWidth() - contentView.getWidth();
    	xy[0] = locationAnchor[0] + offsetX;
    	xy[1] = locationAnchor[1] - contentView.getHeight();
    	return xy;
	}
}
