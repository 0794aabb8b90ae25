package com.welvidex.gophar.ui.common;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * 年月选择对话框: a DatePickerDialog in spinner style that shows only the year and month spinners
 * (the day spinner and the calendar are hidden) and titles itself with the picked month, e.g.
 * "2015年3月". The listener still gets a day: the one passed in, clamped by the picker to the
 * month's length.
 */
public class MonPickerDialog extends DatePickerDialog {

	public MonPickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		// The holo theme gives the spinner picker, where the day spinner can be hidden.
		super(context, AlertDialog.THEME_HOLO_LIGHT, callBack, year, monthOfYear, dayOfMonth);
		DatePicker datePicker = getDatePicker();
		datePicker.setCalendarViewShown(false);
		hideDaySpinner(datePicker);
		updateTitle(year, monthOfYear);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
		super.onDateChanged(view, year, month, dayOfMonth);
		updateTitle(year, month);
	}

	private void hideDaySpinner(DatePicker datePicker) {
		// The spinner picker names its day column android:id/day.
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		if (dayId != 0) {
			View daySpinner = datePicker.findViewById(dayId);
			if (daySpinner != null) {
				daySpinner.setVisibility(View.GONE);
			}
		}
	}

	private void updateTitle(int year, int month) {
		setTitle(year + "年" + (month + 1) + "月");
	}
}
