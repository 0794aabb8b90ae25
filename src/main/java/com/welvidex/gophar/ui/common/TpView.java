/*
 * Shows a TP value with a level label and icon chosen from five value bands, and answers queries
 * for that level and a matching tip. The constructors inflate nothing, so init(Context) must be
 * called before setTp, or the view fields are still null. setTp stores the value, and getTpLevel
 * and getTpLevelTip read that stored value with the same bands.
 */
package com.welvidex.gophar.ui.common;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidex.gophar.R;

public class TpView extends LinearLayout {
	private Context context;
	private LayoutInflater mInflater;
	private View view; // 添加的视图

	private TextView txtTpLevel; // 等级
	private TextView txtTp; // TP 文本值
	private ImageView imgTp; // 图片
	/**
	 * Starts at 0, so before any setTp the level is 1.
	 */
	private double tp;

	public TpView(Context context) {
		super(context);
	}

	public TpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		view = mInflater.inflate(R.layout.health_tp, null);
		
		txtTpLevel = (TextView) view.findViewById(R.id.txtTpLevel);
		txtTp = (TextView) view.findViewById(R.id.txtTp);
		imgTp = (ImageView) view.findViewById(R.id.imgTp);
		txtTp.setText("0");
		imgTp.setImageDrawable(context.getResources().getDrawable(R.drawable.tp0));

		addView(view);
	}

	/**
	 * A negative value shows "--" but still maps to level 1; other values are shown through string
	 * concatenation, e.g. 250 shows as "250.0".
	 */
	public void setTp(double tp) {
		if (tp < 0) {
			txtTp.setText("--");
		} else {
			txtTp.setText("" + tp);
		}
		setTpLevel(tp);
	}

	/**
	 * The bands are at least 10000, 5000 up to 10000, 2000 up to 5000, above 100 and below 2000,
	 * and 100 or less, so exactly 100 falls into the lowest band. NaN matches no branch and leaves
	 * the label and icon unchanged.
	 */
	private void setTpLevel(double tp) {
		this.tp = tp;
		if (tp >= 10000) {
			txtTpLevel.setText(Html.fromHtml("<font color=\"#2aafe3\">超人</font><font color=\"#aaafad\">≥10000</font>"));
			imgTp.setImageDrawable(context.getResources().getDrawable(R.drawable.tp5));
		} else if (tp >= 5000 && tp < 10000) {
			txtTpLevel.setText(Html.fromHtml("<font color=\"#aaafad\">5000≤</font><font color=\"#05d8a0\">钢铁侠</font><font color=\"#aaafad\"> < 10000</font>"));
			imgTp.setImageDrawable(context.getResources().getDrawable(R.drawable.tp4));
		} else if (tp >= 2000 && tp < 5000) {
			txtTpLevel.setText(Html.fromHtml("<font color=\"#aaafad\">2000≤</font><font color=\"#16cf62\">运动达人</font><font color=\"#aaafad\"> < 5000</font>"));
			imgTp.setImageDrawable(context.getResources().getDrawable(R.drawable.tp3));
		} else if (tp > 100 && tp < 2000) {
			txtTpLevel.setText(Html.fromHtml("<font color=\"#aaafad\">100 < </font><font color=\"#66d03b\">健康</font><font color=\"#aaafad\"> < 2000</font>"));
			imgTp.setImageDrawable(context.getResources().getDrawable(R.drawable.tp2));
		} else if (tp <= 100) {
			txtTpLevel.setText(Html.fromHtml("<font color=\"#f89818\">虚弱</font><font color=\"#aaafad\"> ≤ 100</font>"));		
			imgTp.setImageDrawable(context.getResources().getDrawable(R.drawable.tp1));
		}
	}
	
	/**
	 * Returns 5 down to 1 from highest band to lowest, and returns 0 only when tp is NaN, since
	 * every other value matches a branch.
	 */
	public int getTpLevel(){
		int level = 0;
		if (tp >= 10000) {
			level = 5;
		} else if (tp >= 5000 && tp < 10000) {
			level = 4;
		} else if (tp >= 2000 && tp < 5000) {
			level = 3;
		} else if (tp > 100 && tp < 2000) {
			level = 2;
		} else if (tp <= 100) {
			level = 1;
		}
		return level;
	}
	
	/**
	 * Returns null only for NaN, the same case where getTpLevel returns 0.
	 */
	public String getTpLevelTip(){
		String str = null;
		if (tp >= 10000) {
			str = "您的活力打败了99.99%的人，“超人”地位没人能动，继续保持！";
		} else if (tp >= 5000 && tp < 10000) {
			str = "您拥有坚不可摧的身体，用之不竭的能量！";
		} else if (tp >= 2000 && tp < 5000) {
			str = "您很爱运动哦，运动达人非您莫属!";
		} else if (tp > 100 && tp < 2000) {
			str = "您的身体很健康！";
		} else if (tp <= 100) {
			str = "您的身体很虚弱，需要注意休息！";
		}
		return str;		
	}
}
