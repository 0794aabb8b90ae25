package com.welvidex.gophar.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that does not jump by itself when a child takes focus, e.g. a full-height list
 * (NoScrollListView) inside it that gets its data and focus after the page opened.
 * requestChildFocus(view, null) is how a page picks what is shown instead: the given view, which
 * may be any descendant, is scrolled into view once the layout is done.
 */
public class CustomScrollView extends ScrollView {

	/** The view to bring into view after the next layout, or null. */
	private View mViewToShow;

	private final Rect mTempRect = new Rect();

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		if (focused == null) {
			// No view takes focus: only remember which one the page wants to see.
			mViewToShow = child;
			requestLayout();
			return;
		}
		super.requestChildFocus(child, focused);
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// Focus changes and rectangle requests from children never scroll the view.
		return 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mViewToShow != null) {
			View view = mViewToShow;
			mViewToShow = null;
			scrollToShow(view);
		}
	}

	/**
	 * Scrolls the least distance that shows the view; a view taller than this one is shown from
	 * its top.
	 */
	private void scrollToShow(View view) {
		if (getChildCount() == 0 || view.getParent() == null) {
			return;
		}
		view.getDrawingRect(mTempRect);
		offsetDescendantRectToMyCoords(view, mTempRect);

		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int screenTop = getScrollY();
		int screenBottom = screenTop + height;
		int scrollY = screenTop;
		if (mTempRect.top < screenTop || mTempRect.height() > height) {
			scrollY = mTempRect.top;
		} else if (mTempRect.bottom > screenBottom) {
			scrollY = mTempRect.bottom - height;
		}
		int maxScrollY = Math.max(0, getChildAt(0).getHeight() - height);
		scrollY = Math.max(0, Math.min(scrollY, maxScrollY));
		if (scrollY != getScrollY()) {
			scrollTo(getScrollX(), scrollY);
		}
	}
}
