package com.welvidex.gophar.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A full-height ListView (like NoScrollListView) whose rows' children get no touch events: every
 * touch is taken by the list itself, so a tap anywhere on a row, also on a list nested in the
 * row, is a click on that row.
 */
public class NoTouchListView extends ListView {

	public NoTouchListView(Context context) {
		super(context);
	}

	public NoTouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoTouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 子控件不接收触摸事件, 由列表自己处理点击
		return true;
	}
}
