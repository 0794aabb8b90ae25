/*
 * Exercises the main screen's health tab for a logged-in user, with data from the test service.
 * Each record in the tab's list opens a detail screen chosen by its kind, and deleting one through
 * the popup menu shrinks the list. A second test checks that the health locus screen shows the
 * same kinds of records. Each test starts its own host and stops it afterwards.
 */
package com.welvidex.gophar.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.health.GoToDoctorDetailActivity;
import com.welvidex.gophar.ui.health.MeasureDetailActivity;
import com.welvidex.gophar.ui.healthreport.HealthReportDetailActivity;
import com.welvidex.gophar.ui.mycenter.ConsultDetailActivity;
import com.welvidex.gophar.ui.mydoctor.HealthLocusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HealthTabTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void recordsOpenTheirDetailsAndOneIsDeleted() throws Exception {
		host.launch();
		host.login("13800000001", "123456");
		MainActivity main = (MainActivity) host.start(new Intent(host.app(), MainActivity.class));
		// btn_main_2 switches to the health tab. The list view is looked up only after 500 ms of
		// run time.
		main.findViewById(R.id.btn_main_2).performClick();
		host.run(500);
		final ListView list = (ListView) main.findViewById(R.id.listView);
		// The list fills asynchronously, so the test waits for all five records instead of
		// checking at once.
		host.until(() -> list.getAdapter().getCount() == 5);

		// Expected screen for each of the five records, in list order. The first and the last are
		// both measurements, so the record's kind picks the screen, not its position.
		Class<?>[] opened = {MeasureDetailActivity.class, HealthReportDetailActivity.class, ConsultDetailActivity.class,
				GoToDoctorDetailActivity.class, MeasureDetailActivity.class};
		for (int i = 0; i < opened.length; i++) {
			// getView with a null convertView builds a fresh row for position i. Its click must
			// start the screen listed for that index, taken from main's started-activity queue.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// The delete icon of row 0 opens a popup window, and its item1 confirms the delete. After
		// that the list drops from five records to four.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imgDelete).performClick();
		shadowOf(host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.item1).performClick();
		host.until(() -> list.getAdapter().getCount() == 4);
	}

	@Test
	public void theHealthLocusOfAPrivateDoctorShowsTheSameRecords() throws Exception {
		host.launch();
		host.login("13800000001", "123456");
		Activity locus = host.start(new Intent(host.app(), HealthLocusActivity.class));
		// Waits for the measurement entry to appear, then requires the health record entry to be
		// shown as well.
		host.until(() -> AppHost.texts(locus).contains("心电测量"));
		assertTrue(AppHost.texts(locus).contains("健康档案"));
	}
}
