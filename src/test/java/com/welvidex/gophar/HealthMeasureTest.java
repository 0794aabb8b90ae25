/*
 * Tests HealthMeasureActivity with the local servers and a logged-in user. openMeasure can
 * register the measuring app's action, then builds the screen through a controller and taps
 * measure. measured checks the outgoing intent, feeds values back with newIntent, follows to the
 * result screen and starts LocateService by hand so the result is located and submitted.
 */
package com.welvidex.gophar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.Advertising;
import com.welvidex.gophar.service.LocateService;
import com.welvidex.gophar.ui.health.HealthMeasureActivity;

import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Self measuring: HealthMeasureActivity with the user's recent measurements and signed doctors;
 * the measuring app (another app) is played by the test, which hands the values back in the
 * extras the screen reads; MeasureResultActivity submits them once located.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HealthMeasureTest {
	private static final String WME_ACTION = "com.welvidex.gophar.wme.measure";
	private AppHost host;
	private ActivityController<HealthMeasureActivity> measure;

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

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void openMeasure(boolean wmeInstalled) throws Exception {
		if (wmeInstalled) {
			// A ResolveInfo for the action makes the package manager report the measuring app as
			// installed; without it the screen offers the download instead.
			ResolveInfo wme = new ResolveInfo();
			wme.activityInfo = new ActivityInfo();
			wme.activityInfo.packageName = "wme2";
			wme.activityInfo.name = "wme2.MeasureActivity";
			shadowOf(host.app().getPackageManager()).addResolveInfoForIntent(new Intent(WME_ACTION), wme);
		}
		// The screen is kept as a controller rather than a plain activity so that measured can
		// deliver newIntent to the same instance.
		measure = Robolectric.buildActivity(HealthMeasureActivity.class, new Intent(host.app(), HealthMeasureActivity.class)).setup();
		host.run(2000);
		measure.get().findViewById(R.id.btnToMeasure).performClick();
	}

	/** The measuring app hands its values back; the result screen is located and submits them. */
	private Activity measured(int bpHigh, int bpLow) throws Exception {
		Intent asked = shadowOf(measure.get()).getNextStartedActivity();
		assertEquals(WME_ACTION, asked.getAction());
		assertEquals(((MyApplication) host.app()).getLoginInfo().getToken(), asked.getStringExtra("tokenid"));
		// Redelivers the screen's intent with the extras the measuring app would return: both
		// pressures, heart rate 77, a timestamp and the other readings.
		measure.newIntent(new Intent(host.app(), HealthMeasureActivity.class).putExtra("bpHigh", bpHigh)
				.putExtra("bpLow", bpLow).putExtra("hr", 77).putExtra("time", "2016-05-01 09:00:00")
				.putExtra("ansAge", 36).putExtra("ansBalance", 1.2f).putExtra("bdad", "WME2")
				.putExtra("rawData", "120,131,205,92,124"));
		Activity result = host.follow(measure.get());
		// The result screen asked for LocateService; Robolectric only records that request, so the
		// service is created and started here.
		Intent locate = shadowOf(host.app()).getNextStartedService();
		Robolectric.buildService(LocateService.class, locate).create().startCommand(0, 1);
		host.run(2000);
		return result;
	}

	@Test
	public void measurementIsSubmittedAndShownAsTheLatest() throws Exception {
		// Pays contract 1 with a fee of 1999 first, so the screen loads with a paid contract for
		// this user.
		host.payContract(1, 1999);
		openMeasure(true);
		assertEquals("135/88", text(measure.get(), R.id.txtBP));
		assertTrue(AppHost.texts(measure.get()).contains("李明"));

		Activity result = measured(142, 91);
		assertEquals("142/91", text(result, R.id.txtBP));
		assertEquals("北京市", text(result, R.id.txtAddr));
		assertEquals("咨询医生", text(result, R.id.btn_sign));
		// The result screen sets RESULT_OK; after deliver below, the measure screen shows the new
		// reading and date.
		assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());

		AppHost.deliver(measure.get(), result);
		host.run(2000);
		assertEquals("142/91", text(measure.get(), R.id.txtBP));
		// The timestamp 2016-05-01 09:00:00 is shown without its seconds.
		assertEquals("最近一次:2016-05-01 09:00", text(measure.get(), R.id.txtRecentDate));
		assertTrue(host.healthTab().contains("收缩压142 舒张压91 心率77"));
	}

	@Test
	public void aLaterLocationFixDoesNotSubmitTheMeasurementAgain() throws Exception {
		openMeasure(true);
		measured(142, 91);
		// A second start of LocateService brings another location fix; the health tab must still
		// list exactly one blood-pressure entry.
		Robolectric.buildService(LocateService.class, new Intent(host.app(), LocateService.class)).create().startCommand(0, 1);
		host.run(2000);
		assertEquals(1, Collections.frequency(host.healthTab(), "血压测量"));
	}

	@Test
	public void measurementIsReadWhereTheLocaleWritesDecimalCommas() throws Exception {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with commas; the finally block restores the old
		// default so other tests keep theirs.
		Locale.setDefault(Locale.GERMANY);
		try {
			openMeasure(true);
			assertEquals("142/91", text(measured(142, 91), R.id.txtBP));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void invalidMeasurementIsRefused() throws Exception {
		openMeasure(true);
		// A diastolic value of -1 makes the submission fail with an invalid-data toast and a retry
		// button on the result screen.
		Activity result = measured(142, -1);
		assertEquals("测量数据无效", ShadowToast.getTextOfLatestToast());
		assertEquals("重试上传", text(result, R.id.btn_sign));
	}

	@Test
	public void withoutTheMeasuringAppItsDownloadIsOffered() throws Exception {
		openMeasure(false);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The prompt's positive button opens the client's download address for the measuring app
		// as an ACTION_VIEW intent.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(100);
		Intent download = shadowOf(measure.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(((MyApplication) host.app()).getAppClient().getWme2Url(), download.getDataString());
	}

	@Test
	public void withoutMeasurementsTheGuideOffersTheDevice() throws Exception {
		host.login("13800000003", "123456");
		Activity empty = host.start(new Intent(host.app(), HealthMeasureActivity.class));
		host.run(2000);
		assertEquals("你还没有进行测量", text(empty, R.id.txtRecentDate));
		// With no measurements the screen starts the guide by itself, so follow finds it without a
		// click.
		Activity guide = host.follow(empty);
		guide.findViewById(R.id.btnBuy).performClick();
		// The buy button starts an activity whose home_ads extra carries an Advertising pointing
		// at the client's device purchase address.
		Advertising buy = (Advertising) shadowOf(guide).getNextStartedActivity().getSerializableExtra("home_ads");
		assertEquals(((MyApplication) host.app()).getAppClient().getBuyDevice(), buy.getContentUrl());
	}
}
