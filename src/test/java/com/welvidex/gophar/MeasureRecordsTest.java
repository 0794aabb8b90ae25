/*
 * Logs the seeded user in before each test and then drives two health screens against the stub
 * service, checking the texts they show. The detail test opens one measurement directly through
 * its intent extra. The history test picks a month in the picker dialog and then taps the bar
 * chart to move from the month's first record to a later one. Each test owns its own AppHost,
 * which setUp starts and tearDown stops.
 */
package com.welvidex.gophar;

import static com.welvidex.gophar.AppHost.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.gophar.ui.common.MonPickerDialog;
import com.welvidex.gophar.ui.health.HealthHistoryDataActivity;
import com.welvidex.gophar.ui.health.MeasureDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

/** A measurement's detail as the health tab opens it, and the month's records of the history. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MeasureRecordsTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		host.launch();
		host.login("13800000001", "123456");
	}

	@After
	public void tearDown() {
		host.stop();
	}


	@Test
	public void detailShowsTheMeasurementWithTheDoctorsAdvice() throws Exception {
		// The extra must be a long, because the measurement id is passed as 1L.
		Activity detail = host.start(new Intent(host.app(), MeasureDetailActivity.class).putExtra("health_measure", 1L));
		// Gives the detail's request time to answer before its fields are read.
		host.run(2000);
		assertEquals("128/82", text(detail, R.id.txtBP));
		assertEquals("北京市东城区东长安街", text(detail, R.id.txtAddr));
		assertEquals("李明", text(detail, R.id.txtDoctorName));
		assertEquals("血压偏高，注意低盐饮食，每天早晚各测一次。", text(detail, R.id.txtSuggestion));
		ListView ecg = (ListView) detail.findViewById(R.id.listView);
		// Row 7 of the ECG adapter is a name/value Pair, and its value is written with two
		// decimals, so a value of 1.5 shows as "1.50".
		assertEquals(Pair.create("LF/HF", "1.50"), ecg.getAdapter().getItem(7));
	}

	/** Picks a month in the month picker the date opens. */
	static void pickMonth(AppHost host, Activity history, int year, int month) throws Exception {
		history.findViewById(R.id.txtDate).performClick();
		MonPickerDialog picker = (MonPickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, as in Android's DatePicker, so passing 2016, 2 makes the date
		// read "2016-03" in the test below.
		picker.updateDate(year, month, 1);
		// Confirming is what triggers the reload, and run then waits for the month's records to
		// arrive.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(2000);
	}

	@Test
	public void historyShowsTheChosenMonthAndItsFirstMeasurement() throws Exception {
		Activity history = host.start(new Intent(host.app(), HealthHistoryDataActivity.class));
		host.run(2000);
		// The location row stays hidden until a month has been picked.
		assertEquals(View.GONE, history.findViewById(R.id.locationLL).getVisibility());
		pickMonth(host, history, 2016, 2);
		assertEquals("2016-03", text(history, R.id.txtDate));
		assertEquals("[2016-03-05 08:30]", text(history, R.id.txtTime));
		assertEquals("北京市东城区东长安街", text(history, R.id.txtAddr));
		View bars = ((ViewGroup) history.findViewById(R.id.layout)).getChildAt(0);
		// A tap at three tenths of the chart's width selects a later record of the month; the time
		// and address asserted below confirm which one.
		float x = bars.getWidth() * 3 / 10f;
		// A DOWN followed by an UP at the same point forms one tap, and a y of 50 keeps the tap
		// inside the chart.
		bars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
		bars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
		host.run(2000);
		assertEquals("[2016-03-18 21:10]", text(history, R.id.txtTime));
		assertEquals("北京市西城区西单北大街", text(history, R.id.txtAddr));
	}
}
