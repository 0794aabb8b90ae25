/*
 * Builds a title bar by inflating a shared header layout into itself and filling its left and
 * right containers according to a HeaderStyle. Each public setter first calls init with a style,
 * which clears both containers and inflates the text or image views that style needs, and only
 * then sets text, image and listener on those fresh views. The click listeners are kept in fields
 * and read at click time, so they can be set before or after the style is applied.
 */
package com.welvidex.gophar.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidex.gophar.R;

public class TitleView extends LinearLayout {

	private LinearLayout mLayoutLeftContainer;

	private LinearLayout mLayoutRightContainer;

	private View mHeader;

	private LayoutInflater mInflater;

	private TextView textLeft;

	private RelativeLayout titleViewColorLL;

	private TextView textLeftWithImage;

	private ImageView imageRight;

	private OnRightClickListener rightClickListener;

	private OnLeftClickListener leftClickListener;

	public TitleView(Context context) {
		super(context);

		init(context);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		 init(context);
	}

	/**
	 * Must run before any other call, since initViews and every style method depend on mHeader and
	 * the containers it looks up.
	 */
	public void init(Context context) {
		mInflater = LayoutInflater.from(context);
		mHeader = mInflater.inflate(R.layout.common_headerbar, null);
		addView(mHeader);
		 initViews();
	}
	
	/**
	 * The argument goes straight to setBackgroundColor, so it must be an ARGB colour value, not a
	 * resource id.
	 */
	public void setTitleViewColor(int id){
		titleViewColorLL.setBackgroundColor(id);
	}

	public void initViews() {
		titleViewColorLL = (RelativeLayout) findViewByHeaderId(R.id.titleViewColorLL);
		mLayoutLeftContainer = (LinearLayout) findViewByHeaderId(R.id.header_layout_leftview_container);
		mLayoutRightContainer = (LinearLayout) findViewByHeaderId(R.id.header_layout_rightview_container);
	}

	public View findViewByHeaderId(int id) {
		return mHeader.findViewById(id);
	}

	/**
	 * TITLE_RIGHT_TXTBUTTON has no case, so passing it changes nothing, not even the clearing.
	 * TITLE_LEFT_TXT_RIGHT_BUTTON adds only the right image, so it removes any title shown before.
	 */
	public void init(HeaderStyle hStyle) {
		switch (hStyle) {
		case TITLE_WITHOUT_BUTTON:
			recoverView();
			 titleWithoutBack();
			break;
		case TITLE_LIFT_IMAGEBUTTON:
			recoverView();
			 titleLeftImageButton();
			break;
		case TITLE_RIGHT_IMAGEBUTTON:
			recoverView();
			 titleWithoutBack();
			titleRightImageButton();
			break;
		case TITLE_DOUBLE_IMAGEBUTTON:
			recoverView();
			titleLeftImageButton();
			titleRightImageButton();
			break;
			
		case TITLE_LEFT_TXT_RIGHT_BUTTON:
			recoverView();
			 titleRightImageButton();
			break;
		}
	}

	/**
	 * Clearing before each style stops repeated setter calls from stacking views, and dropping the
	 * container listeners means a style without a button is not clickable. The stored left and
	 * right listeners are kept.
	 */
	private void recoverView() {
		mLayoutLeftContainer.removeAllViews();
		mLayoutRightContainer.removeAllViews();
		mLayoutLeftContainer.setOnClickListener(null);
		mLayoutRightContainer.setOnClickListener(null);
	}
	
	private void titleWithoutBack() {
		textLeft = (TextView) mInflater.inflate(R.layout.title_txt, null);
		mLayoutLeftContainer.addView(textLeft);
		mLayoutLeftContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
	}
	

	private void titleLeftImageButton() {
		textLeftWithImage = (TextView) mInflater.inflate(
				R.layout.title_txt_with_left_pic, null);
		mLayoutLeftContainer.addView(textLeftWithImage);
		// The whole left container takes the click, not only the arrow image, and nothing happens
		// while no left listener is set.
		mLayoutLeftContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (leftClickListener != null) {
					leftClickListener.onClick();
				}
			}
		});
	}

	private void titleRightImageButton() {
		imageRight = (ImageView) mInflater.inflate(R.layout.title_right_image,
				null);
		mLayoutRightContainer.addView(imageRight);
		mLayoutRightContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (rightClickListener != null) {
					rightClickListener.onRightClick(view);
				}

			}
		});
	}

	/**
	 * 分别设置 显示不带返回键的标题
	 * 
	 * @param title
	 */
	public void setTitleNoBack(String title) {
		// init must come first because it creates the textLeft view that receives the title.
		init(HeaderStyle.TITLE_WITHOUT_BUTTON);
		textLeft.setText(title);
	}

	/**
	 * 分别设置 显示左边带返回键的标题
	 * 
	 * @param title
	 */
	public void setTitleWithBack(String title, OnLeftClickListener leftClickListener) {
		init(HeaderStyle.TITLE_LIFT_IMAGEBUTTON);
		textLeftWithImage.setText(title);
		setOnLeftImageButtonClickListener(leftClickListener);
	}
	
	/**
	 * 设置右键
	 * @param resourceId
	 * @param onRightClickListener
	 */
	public void setRightButton(int resourceId, OnRightClickListener onRightClickListener){
		// Since this style adds no left view, calling it clears any title already shown.
		init(HeaderStyle.TITLE_LEFT_TXT_RIGHT_BUTTON);
		imageRight.setImageResource(resourceId);
		setOnRightImageButtonClickListener(onRightClickListener);
	}

	/**
	 * 分别设置 显示不带返回键, 右边带键的标题
	 * 
	 * @param title
	 */
	public void setTitleNoBackAndRightButton(String title, int resourceId, OnRightClickListener onRightClickListener) {
		init(HeaderStyle.TITLE_RIGHT_IMAGEBUTTON);
		textLeft.setText(title);
		imageRight.setImageResource(resourceId);
		setOnRightImageButtonClickListener(onRightClickListener);
		
	}

	/**
	 * 分别设置 显示左边带返回键、右边带键的标题
	 * 
	 * @param title
	 */
	public void setTitleWithBackAndRightButton(CharSequence title,
			int resourceId, OnLeftClickListener onLeftClickListener, OnRightClickListener onRightClickListener) {
		init(HeaderStyle.TITLE_DOUBLE_IMAGEBUTTON);
		textLeftWithImage.setText(title);
		imageRight.setImageResource(resourceId);
		setOnLeftImageButtonClickListener(onLeftClickListener);
		setOnRightImageButtonClickListener(onRightClickListener);
	}

	public interface OnRightClickListener {
		void onRightClick(View v);
	}
	
	
	public void setOnRightImageButtonClickListener(OnRightClickListener listener){
		 rightClickListener = listener;
	}
	public void setOnLeftImageButtonClickListener(OnLeftClickListener listener){
		leftClickListener = listener;
	}

	public interface OnLeftClickListener {
		void onClick();
	}

	/**
	 * Only five of these six values are handled by init.
	 */
	public enum HeaderStyle {
		TITLE_WITHOUT_BUTTON, TITLE_LIFT_IMAGEBUTTON, TITLE_RIGHT_IMAGEBUTTON, TITLE_DOUBLE_IMAGEBUTTON, TITLE_RIGHT_TXTBUTTON, TITLE_LEFT_TXT_RIGHT_BUTTON
	}
}
