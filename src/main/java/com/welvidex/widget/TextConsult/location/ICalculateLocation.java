package com.welvidex.widget.TextConsult.location;

import android.view.View;

/**
 * 计算位置的相关接口
 *
 */
public interface ICalculateLocation {
	/**
	 * 计算位置
	 * 
	 *
	 */
	int[] calculate(int[] locationAnchor, View contentView, View anchor);
}
