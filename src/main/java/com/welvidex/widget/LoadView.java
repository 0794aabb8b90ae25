/*
 * A compound view that inflates its layout once and switches between a loading state, a hidden
 * state and an error state. The loading state shows an animated image and blue text. The error
 * state shows an error image, grey text and a button. Presses on that button are forwarded to the
 * single listener, if one is set.
 */
package com.welvidex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadView extends LinearLayout {

	private TextView loadTextView;
	private Button btnEmpty;
	private ImageView loadImageView;
	private ImageView imgError;
	private AnimationDrawable ad;

	private OnBtnClickListener listener;
	/**
	 * Holds one listener, so a later call replaces the earlier one rather than adding to it.
	 */
	public void addOnBtnClickListener(OnBtnClickListener listener){this.listener=listener;}

	private Context context;

	public LoadView(Context context) {
		super(context);

		init(context);
	}

	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public LoadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private LayoutInflater mInflater;

	private void init(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);

		// The layout is inflated without attaching it, then added with MATCH_PARENT so it fills
		// this LinearLayout.
		View convertView = mInflater.inflate(R.layout.loadview, this, false);

		this.loadImageView = ((ImageView) convertView.findViewById(R.id.loadImageView));
		this.imgError = (ImageView) convertView.findViewById(R.id.imgError);
		this.loadTextView = (TextView) convertView.findViewById(R.id.loadTextView);
		this.btnEmpty = (Button) convertView.findViewById(R.id.btnEmpty);
		this.btnEmpty.setVisibility(View.GONE);
		// The cast requires the loading image's drawable to be an AnimationDrawable. Any other
		// drawable throws ClassCastException here.
		this.ad = ((AnimationDrawable) this.loadImageView.getDrawable());

		addView(convertView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		this.btnEmpty.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(LoadView.this.listener!=null){
					LoadView.this.listener.onBtnClick();
				}
			}
		});
	}

	public void startLoad() {
		// After these checks, the loading image is visible and the error image and button are
		// hidden, whichever state came before.
		if (getVisibility() == View.GONE){
			setVisibility(View.VISIBLE);
		}
		if (btnEmpty.getVisibility() == View.VISIBLE){
			btnEmpty.setVisibility(View.GONE);
		}
		
		if (imgError.getVisibility() == View.VISIBLE){
			imgError.setVisibility(View.GONE);
		}
		
		if (loadImageView.getVisibility() == View.GONE){
			loadImageView.setVisibility(View.VISIBLE);
		}

		this.loadTextView.setTextColor(Color.parseColor("#2eaedf"));
		this.loadTextView.setText("加载中...");
		// Stopping first makes a repeated startLoad restart the animation instead of the start
		// call being ignored.
		if (this.ad.isRunning()){
			this.ad.stop();
		}
		this.ad.start();
	}

	public void completeLoad() {
		// Only this view is hidden. The children keep their states, which the next startLoad or
		// setError resets.
		if (getVisibility() == View.VISIBLE){
			setVisibility(View.GONE);
		}
		if (this.ad.isRunning()){
			this.ad.stop();
		}
	}

	public void setError(String str) {
		if (getVisibility() == View.GONE){
			setVisibility(View.VISIBLE);
		}
		imgError.setVisibility(View.VISIBLE);
		
		btnEmpty.setVisibility(View.VISIBLE);

		loadImageView.setVisibility(View.GONE);
		// The animation is hidden and stopped along with its image, so it does not keep running in
		// the error state.
		if (this.ad.isVisible()){
			this.ad.setVisible(false, false);
		}
		if (this.ad.isRunning()){
			this.ad.stop();
		}
		
		// An exact match after trimming selects the login image and login button text. Any other
		// message gets the generic error image and reload text. A null str throws
		// NullPointerException.
		if(str.trim().equals("您还没有登录，请登录使用...")){
			imgError.setImageDrawable(context.getResources().getDrawable(R.drawable.img_no_login));
			btnEmpty.setText("去登录");
		}else{
			imgError.setImageDrawable(context.getResources().getDrawable(R.drawable.img_error));
			btnEmpty.setText("重新加载");
		}
		
		this.loadTextView.setTextColor(Color.parseColor("#c0c0c0"));
		this.loadTextView.setText(str);
	}

	public interface OnBtnClickListener{
		void onBtnClick();
	}
}
