package com.welvidex.gophar.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载: wraps one content view (usually an AdapterView or a ScrollView) given in the
 * layout. Pulling down while the content is at its top shows a header above it; released past
 * the header's height it starts a header refresh and calls OnHeaderRefreshListener. Pulling up
 * while the content is at its end shows a footer below it; released past the footer's height it
 * starts a footer refresh and calls OnFooterRefreshListener. A refresh stays shown until
 * onHeaderRefreshComplete / onFooterRefreshComplete, and no new pull starts meanwhile. A
 * direction without a listener does not pull; setFooterRefreshEnable(false) turns pulling up
 * off.
 */
public class PullToRefreshView extends LinearLayout {

	private static final int STATE_NORMAL = 0;
	/** Pulled less than the header (footer) height: releasing goes back. */
	private static final int STATE_PULL_TO_REFRESH = 1;
	/** Pulled at least the header (footer) height: releasing refreshes. */
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	/** The header or footer moves half the finger's distance. */
	private static final float PULL_RATIO = 0.5f;
	private static final int SCROLL_DURATION = 300;
	private static final int REFRESH_VIEW_HEIGHT_DP = 60;

	private static final String HEADER_PULL_LABEL = "下拉刷新";
	private static final String HEADER_RELEASE_LABEL = "松开后刷新";
	private static final String HEADER_REFRESHING_LABEL = "正在刷新...";
	private static final String FOOTER_PULL_LABEL = "上拉加载更多";
	private static final String FOOTER_RELEASE_LABEL = "松开后加载";
	private static final String FOOTER_REFRESHING_LABEL = "正在加载...";

	private View mHeaderView;
	private TextView mHeaderTextView;
	private ProgressBar mHeaderProgressBar;
	private View mFooterView;
	private TextView mFooterTextView;
	private ProgressBar mFooterProgressBar;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	/** The content from the layout: the first child that is neither header nor footer. */
	private View mContentView;

	private int mHeaderState = STATE_NORMAL;
	private int mFooterState = STATE_NORMAL;
	private int mPullState = PULL_NONE;
	private boolean mFooterRefreshEnable = true;

	/** Y of the last down event, or where a pull took the gesture from the content; a pull is measured from here. */
	private float mDownY;
	private int mTouchSlop;
	private Scroller mScroller;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);

		mHeaderViewHeight = dp2px(REFRESH_VIEW_HEIGHT_DP);
		mFooterViewHeight = dp2px(REFRESH_VIEW_HEIGHT_DP);

		mHeaderProgressBar = createProgressBar(context);
		mHeaderTextView = createTextView(context, HEADER_PULL_LABEL);
		mHeaderView = createRefreshView(context, mHeaderProgressBar, mHeaderTextView);
		// The header is the first child; the layout's children follow it.
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight));

		mFooterProgressBar = createProgressBar(context);
		mFooterTextView = createTextView(context, FOOTER_PULL_LABEL);
		mFooterView = createRefreshView(context, mFooterProgressBar, mFooterTextView);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer goes after the layout's children.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeaderView && child != mFooterView) {
				mContentView = child;
				break;
			}
		}
	}

	private View createRefreshView(Context context, ProgressBar progressBar, TextView textView) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		int size = dp2px(20);
		LayoutParams progressParams = new LayoutParams(size, size);
		progressParams.rightMargin = dp2px(10);
		layout.addView(progressBar, progressParams);
		layout.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return layout;
	}

	private ProgressBar createProgressBar(Context context) {
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		return progressBar;
	}

	private TextView createTextView(Context context, String text) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTextColor(Color.parseColor("#999999"));
		return textView;
	}

	private int dp2px(float dpValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The content children fill the area inside the padding; header and footer keep their own
	 * heights and are placed just above and just below it, out of sight until pulled in.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int contentHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
		int refreshWidthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeaderView) {
				child.measure(refreshWidthSpec, MeasureSpec.makeMeasureSpec(mHeaderViewHeight, MeasureSpec.EXACTLY));
			} else if (child == mFooterView) {
				child.measure(refreshWidthSpec, MeasureSpec.makeMeasureSpec(mFooterViewHeight, MeasureSpec.EXACTLY));
			} else if (child.getVisibility() != View.GONE) {
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				int childWidth = Math.max(0, contentWidth - lp.leftMargin - lp.rightMargin);
				int childHeight = Math.max(0, contentHeight - lp.topMargin - lp.bottomMargin);
				child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = r - l - getPaddingRight();
		int bottom = b - t - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeaderView) {
				child.layout(left, top - mHeaderViewHeight, right, top);
			} else if (child == mFooterView) {
				child.layout(left, bottom, right, bottom + mFooterViewHeight);
			} else if (child.getVisibility() != View.GONE) {
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				int childLeft = left + lp.leftMargin;
				int childTop = top + lp.topMargin;
				child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		float y = e.getY();
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mDownY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Takes the gesture from the content once it turns into a pull.
				if (startPullIfNeeded(y - mDownY)) {
					mDownY = y;
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float y = e.getY();
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Nothing below took the touch: follow it, it may become a pull.
				mDownY = y;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mPullState == PULL_NONE && !startPullIfNeeded(y - mDownY)) {
					return true;
				}
				if (mPullState == PULL_DOWN) {
					headerPrepareToRefresh(Math.max(0, (int) ((y - mDownY) * PULL_RATIO)));
				} else if (mPullState == PULL_UP) {
					footerPrepareToRefresh(Math.max(0, (int) ((mDownY - y) * PULL_RATIO)));
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPullState == PULL_DOWN) {
					mPullState = PULL_NONE;
					if (mHeaderState == STATE_RELEASE_TO_REFRESH) {
						headerRefreshing();
					} else {
						mHeaderState = STATE_NORMAL;
						smoothScrollTo(0);
					}
				} else if (mPullState == PULL_UP) {
					mPullState = PULL_NONE;
					if (mFooterState == STATE_RELEASE_TO_REFRESH) {
						footerRefreshing();
					} else {
						mFooterState = STATE_NORMAL;
						smoothScrollTo(0);
					}
				}
				return true;
			default:
				return true;
		}
	}

	/**
	 * Starts a pull when the finger has moved past the touch slop in a direction that can pull
	 * now. Returns whether a pull is on.
	 */
	private boolean startPullIfNeeded(float deltaY) {
		if (mPullState != PULL_NONE) {
			return true;
		}
		if (mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING) {
			return false;
		}
		if (Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		if (deltaY > 0 && mOnHeaderRefreshListener != null && isContentAtTop()) {
			mPullState = PULL_DOWN;
			mScroller.forceFinished(true);
			return true;
		}
		if (deltaY < 0 && mFooterRefreshEnable && mOnFooterRefreshListener != null && isContentAtBottom()) {
			mPullState = PULL_UP;
			mScroller.forceFinished(true);
			return true;
		}
		return false;
	}

	private boolean isContentAtTop() {
		if (mContentView == null) {
			return true;
		}
		if (mContentView instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) mContentView;
			View first = adapterView.getChildAt(0);
			// An empty list is at its top.
			if (first == null) {
				return true;
			}
			return adapterView.getFirstVisiblePosition() == 0 && first.getTop() >= adapterView.getPaddingTop();
		}
		if (mContentView instanceof ScrollView) {
			return mContentView.getScrollY() <= 0;
		}
		return !mContentView.canScrollVertically(-1);
	}

	private boolean isContentAtBottom() {
		if (mContentView == null) {
			return false;
		}
		if (mContentView instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) mContentView;
			View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
			// An empty list has no end to load more after.
			if (last == null) {
				return false;
			}
			return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
					&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
		}
		if (mContentView instanceof ScrollView) {
			ScrollView scrollView = (ScrollView) mContentView;
			View child = scrollView.getChildAt(0);
			if (child == null) {
				return true;
			}
			return child.getHeight() <= scrollView.getScrollY() + scrollView.getHeight()
					- scrollView.getPaddingTop() - scrollView.getPaddingBottom();
		}
		return !mContentView.canScrollVertically(1);
	}

	/**
	 * Shows the header pulled in by distance pixels and sets its text for the state that
	 * releasing here would give.
	 */
	private void headerPrepareToRefresh(int distance) {
		scrollTo(0, -distance);
		if (distance >= mHeaderViewHeight) {
			if (mHeaderState != STATE_RELEASE_TO_REFRESH) {
				mHeaderTextView.setText(HEADER_RELEASE_LABEL);
				mHeaderState = STATE_RELEASE_TO_REFRESH;
			}
		} else if (mHeaderState != STATE_PULL_TO_REFRESH) {
			mHeaderTextView.setText(HEADER_PULL_LABEL);
			mHeaderState = STATE_PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int distance) {
		scrollTo(0, distance);
		if (distance >= mFooterViewHeight) {
			if (mFooterState != STATE_RELEASE_TO_REFRESH) {
				mFooterTextView.setText(FOOTER_RELEASE_LABEL);
				mFooterState = STATE_RELEASE_TO_REFRESH;
			}
		} else if (mFooterState != STATE_PULL_TO_REFRESH) {
			mFooterTextView.setText(FOOTER_PULL_LABEL);
			mFooterState = STATE_PULL_TO_REFRESH;
		}
	}

	/**
	 * Holds the header in view with its spinner and calls the header listener.
	 */
	private void headerRefreshing() {
		mHeaderState = STATE_REFRESHING;
		mHeaderTextView.setText(HEADER_REFRESHING_LABEL);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		smoothScrollTo(-mHeaderViewHeight);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = STATE_REFRESHING;
		mFooterTextView.setText(FOOTER_REFRESHING_LABEL);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		smoothScrollTo(mFooterViewHeight);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * Ends a header refresh and hides the header. Does nothing when no header refresh is
	 * running, so it can be called after any load.
	 */
	public void onHeaderRefreshComplete() {
		if (mHeaderState != STATE_REFRESHING) {
			return;
		}
		mHeaderState = STATE_NORMAL;
		mHeaderTextView.setText(HEADER_PULL_LABEL);
		mHeaderProgressBar.setVisibility(View.GONE);
		smoothScrollTo(0);
	}

	/**
	 * Ends a footer refresh and hides the footer. Does nothing when no footer refresh is
	 * running, so it can be called after any load.
	 */
	public void onFooterRefreshComplete() {
		if (mFooterState != STATE_REFRESHING) {
			return;
		}
		mFooterState = STATE_NORMAL;
		mFooterTextView.setText(FOOTER_PULL_LABEL);
		mFooterProgressBar.setVisibility(View.GONE);
		smoothScrollTo(0);
	}

	public boolean isHeaderRefreshing() {
		return mHeaderState == STATE_REFRESHING;
	}

	/**
	 * 是否允许上拉加载, on by default.
	 */
	public void setFooterRefreshEnable(boolean enable) {
		mFooterRefreshEnable = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	private void smoothScrollTo(int y) {
		mScroller.forceFinished(true);
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			invalidate();
		}
	}

	/**
	 * 下拉刷新监听
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉加载监听
	 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
