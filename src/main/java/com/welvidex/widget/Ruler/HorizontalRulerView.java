/*
 * The three constructors chain down to the three-argument one, which passes true as the extra
 * superclass argument, so creation from code and from XML inflation both set it.
 */
package com.welvidex.widget.Ruler;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 水平刻度尺(如体重尺)：数值从左向右增大，其余同CustomRulerView。
 */
public class HorizontalRulerView extends CustomRulerView {

	public HorizontalRulerView(Context context) {
		this(context, null);
	}

	public HorizontalRulerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalRulerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, true);
	}
}
