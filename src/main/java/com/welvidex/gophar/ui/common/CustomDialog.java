/*
 * Builds an alert-style dialog in code, without layout XML. The Builder collects texts and
 * listeners through chained setters. create then stacks a rounded white panel of title, message,
 * divider and button row and puts it in a title-less Dialog whose window is 80% of the screen
 * width with a transparent background.
 */
package com.welvidex.gophar.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义提示对话框: a white rounded box with an optional title, a message and up to two buttons
 * (negative on the left, positive on the right), built with CustomDialog.Builder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Every setter returns the builder so calls can be chained; only create reads the stored
	 * values.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The listener gets the dialog and DialogInterface.BUTTON_POSITIVE. It must dismiss the
		 * dialog itself if it should close; without a listener the button just dismisses it.
		 */
		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Like setPositiveButton, with DialogInterface.BUTTON_NEGATIVE.
		 */
		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// This must come before setContentView, or the window feature request is refused.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setCornerRadius(dp2px(8));
			// The rounded white panel is drawn by this view; the window's own background is
			// cleared further down so the corners show.
			layout.setBackgroundDrawable(background);

			// 标题
			if (!TextUtils.isEmpty(title)) {
				TextView txtTitle = new TextView(context);
				txtTitle.setText(title);
				txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				txtTitle.setTextColor(Color.parseColor("#333333"));
				txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
				txtTitle.setGravity(Gravity.CENTER);
				txtTitle.setPadding(dp2px(16), dp2px(16), dp2px(16), 0);
				layout.addView(txtTitle, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// 内容
			TextView txtMessage = new TextView(context);
			txtMessage.setText(message);
			txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			txtMessage.setTextColor(Color.parseColor("#666666"));
			txtMessage.setGravity(Gravity.CENTER);
			txtMessage.setMinHeight(dp2px(60));
			txtMessage.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16));
			layout.addView(txtMessage, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// 按钮
			if (negativeButtonText != null || positiveButtonText != null) {
				// A 1-pixel horizontal rule separates the message from the buttons.
				layout.addView(createLine(), new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
				LinearLayout buttonLL = new LinearLayout(context);
				buttonLL.setOrientation(LinearLayout.HORIZONTAL);
				if (negativeButtonText != null) {
					TextView btnNegative = createButton(negativeButtonText, Color.parseColor("#666666"));
					btnNegative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (negativeButtonClickListener != null) {
								// The listener field is read at click time from the builder, so
								// changing the builder after create changes what a dialog's
								// buttons call.
								negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							} else {
								dialog.dismiss();
							}
						}
					});
					// Zero width with weight 1 makes each button take an equal share of the row; a
					// lone button takes all of it.
					buttonLL.addView(btnNegative, new LinearLayout.LayoutParams(0, dp2px(48), 1));
				}
				// The vertical 1-pixel divider appears only when both buttons exist.
				if (negativeButtonText != null && positiveButtonText != null) {
					buttonLL.addView(createLine(), new LinearLayout.LayoutParams(
							1, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				if (positiveButtonText != null) {
					TextView btnPositive = createButton(positiveButtonText, Color.parseColor("#2eaedf"));
					btnPositive.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (positiveButtonClickListener != null) {
								positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							} else {
								dialog.dismiss();
							}
						}
					});
					buttonLL.addView(btnPositive, new LinearLayout.LayoutParams(0, dp2px(48), 1));
				}
				layout.addView(buttonLL, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// 宽度为屏幕宽度的80%
			int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The window's default background would otherwise show as a box behind the rounded
			// corners.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			return dialog;
		}

		private TextView createButton(String text, int color) {
			TextView button = new TextView(context);
			button.setText(text);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setTextColor(color);
			button.setGravity(Gravity.CENTER);
			// A TextView is not clickable by default; this makes the whole cell respond to touch.
			button.setClickable(true);
			return button;
		}

		private View createLine() {
			View line = new View(context);
			line.setBackgroundColor(Color.parseColor("#e5e5e5"));
			return line;
		}

		/**
		 * Rounds to the nearest pixel: 48 dp at density 1.5 gives 72.5, which becomes 72.
		 */
		private int dp2px(float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}
	}
}
