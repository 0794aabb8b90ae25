/*
 * Supplies the chat screen's prompt layout to PromptViewHelper: it creates a PromptView, fills it
 * with the content strings and forwards item clicks to the listener held by the parent manager.
 */
package com.welvidex.widget.TextConsult;

import android.app.Activity;
import android.view.View;

/**
 * 聊天界面特有：提示文字布局<br>
 */
public class ChatPromptViewManager extends PromptViewHelper.PromptViewManager {

	public ChatPromptViewManager(Activity activity, String[] contentArray,
			Location location) {
		super(activity, contentArray, location);
	}

	/**
	 * Sets the default prompt position to the top-left.
	 */
	public ChatPromptViewManager(Activity activity, String[] contentArray) {
		this(activity, contentArray, Location.TOP_LEFT);
	}

	@Override
	public View inflateView() {
		return new PromptView(activity);
	}

	@Override
	public void bindData(View view, String[] data) {
		if (view instanceof PromptView) {
			PromptView promptView = (PromptView) view;
			promptView.setContentArray(data);
			promptView.setOnItemClickListener(new PromptView.OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					// The listener is read at click time, so it may be set after binding; clicks
					// are dropped while it is null.
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(position);
					}
				}
			});
		}
	}

}
