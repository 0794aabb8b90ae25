/*
 * Shows one overlay view at a time over an Activity's content frame and queues the rest in static
 * state shared by all instances. show enqueues, and displayNext attaches the next usable entry and
 * posts hideCurrent after its duration. hideCurrent plays the optional out animation, waits for
 * its length, then removes the view and moves on. The clear and cancel methods remove the current
 * view at once, which also drops its pending timers.
 */
package com.welvidex.widget.crouton;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 页面内的提示条：把自定义视图盖在Activity内容的上方，紧贴在指定id的视图(一般是标题栏)下面，
 * 显示配置的时长后移除。同一时间只显示一个，其余按show的顺序排队依次显示。
 */
public final class Crouton {

	// 等待显示的Crouton
	private static final LinkedList<Crouton> queue = new LinkedList<Crouton>();
	// 正在显示的Crouton
	private static Crouton current;
	/**
	 * It is created lazily on the main looper, so hide timers and delayed removals run on the UI
	 * thread whichever thread posted them.
	 */
	private static Handler handler;

	private final Activity activity;
	private final View customView;
	private final int anchorViewId;
	private Configuration configuration = new Configuration.Builder().build();

	private Crouton(Activity activity, View customView, int anchorViewId) {
		this.activity = activity;
		this.customView = customView;
		this.anchorViewId = anchorViewId;
	}

	/**
	 * 创建Crouton
	 *
	 * @param activity 显示所在的Activity
	 * @param customView 要显示的视图
	 * @param viewGroupResId 提示条显示在这个id的视图下方，找不到时显示在内容顶部
	 */
	public static Crouton make(Activity activity, View customView, int viewGroupResId) {
		return new Crouton(activity, customView, viewGroupResId);
	}

	public Crouton setConfiguration(Configuration configuration) {
		this.configuration = configuration;
		return this;
	}

	/**
	 * 显示，前面还有Crouton时排队等待
	 */
	public void show() {
		queue.add(this);
		// The chain starts only when nothing is displayed; otherwise the entry waits until the
		// running Crouton's removal calls displayNext.
		if (current == null) {
			displayNext();
		}
	}

	/**
	 * 立即移除正在显示的Crouton，接着显示排队的下一个
	 */
	public static void clearShownCrouton() {
		if (current != null) {
			removeCurrent();
			displayNext();
		}
	}

	/**
	 * 移除正在显示的Crouton并清空队列
	 */
	public static void cancelAllCroutons() {
		queue.clear();
		if (current != null) {
			removeCurrent();
		}
	}

	/**
	 * 移除属于某个Activity的所有Crouton(正在显示的和排队的)
	 */
	public static void clearCroutonsForActivity(Activity activity) {
		Iterator<Crouton> iterator = queue.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().activity == activity) {
				iterator.remove();
			}
		}
		if (current != null && current.activity == activity) {
			removeCurrent();
			displayNext();
		}
	}

	private static Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	private static void displayNext() {
		// The loop drops entries whose activity is finishing or whose content frame is missing and
		// tries the next one; it stops once one is shown or the queue is empty.
		while (current == null && !queue.isEmpty()) {
			Crouton crouton = queue.poll();
			if (crouton.activity.isFinishing() || !crouton.addToActivity()) {
				continue;
			}
			current = crouton;
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hideCurrent();
				}
			}, crouton.configuration.durationInMilliseconds);
		}
	}

	/**
	 * 显示时间到：播放出场动画，结束后移除并显示下一个
	 */
	private static void hideCurrent() {
		if (current == null) {
			return;
		}
		// Without an out animation the removal is posted with zero delay, so it runs after the
		// current message rather than inline.
		long delay = 0;
		if (current.configuration.outAnimationResId != 0) {
			Animation out = AnimationUtils.loadAnimation(current.activity, current.configuration.outAnimationResId);
			current.customView.startAnimation(out);
			delay = out.getDuration();
		}
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (current != null) {
					removeCurrent();
				}
				displayNext();
			}
		}, delay);
	}

	/**
	 * 不播放动画直接移除正在显示的Crouton，并取消它的定时
	 */
	private static void removeCurrent() {
		// This clears every callback on the shared handler, including the pending hide timer, so a
		// removed Crouton's timer cannot later hide its successor.
		getHandler().removeCallbacksAndMessages(null);
		current.customView.clearAnimation();
		ViewGroup parent = (ViewGroup) current.customView.getParent();
		if (parent != null) {
			parent.removeView(current.customView);
		}
		current = null;
	}

	/**
	 * 把视图加到Activity的内容区，位置在锚点视图的下边缘
	 *
	 * @return 找不到内容区时返回false
	 */
	private boolean addToActivity() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null) {
			return false;
		}
		int top = 0;
		View anchor = activity.findViewById(anchorViewId);
		if (anchor != null) {
			int[] anchorLocation = new int[2];
			int[] contentLocation = new int[2];
			anchor.getLocationInWindow(anchorLocation);
			content.getLocationInWindow(contentLocation);
			// Converts the anchor's bottom edge from window to content coordinates. For example,
			// an anchor with top 150 and height 50 over content with top 75 gives a top margin of
			// 125. An anchor above the content clamps to 0.
			top = Math.max(0, anchorLocation[1] + anchor.getHeight() - contentLocation[1]);
		}
		// addView throws if the view still has a parent, as happens when the same view is shown
		// again.
		if (customView.getParent() != null) {
			((ViewGroup) customView.getParent()).removeView(customView);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		params.topMargin = top;
		content.addView(customView, params);
		if (configuration.inAnimationResId != 0) {
			customView.startAnimation(AnimationUtils.loadAnimation(activity, configuration.inAnimationResId));
		}
		return true;
	}
}
