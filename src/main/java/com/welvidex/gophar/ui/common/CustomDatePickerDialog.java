package com.welvidex.gophar.ui.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * 日期选择对话框: a DatePickerDialog whose title shows the picked date in Chinese, e.g.
 * "2000年1月1日", and follows the picker as the date changes. monthOfYear is zero-based, as in
 * DatePicker.
 */
public class CustomDatePickerDialog extends DatePickerDialog {

	public CustomDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		updateTitle(year, monthOfYear, dayOfMonth);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
		super.onDateChanged(view, year, month, dayOfMonth);
		updateTitle(year, month, dayOfMonth);
	}

	private void updateTitle(int year, int month, int dayOfMonth) {
		setTitle(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
	}
}
