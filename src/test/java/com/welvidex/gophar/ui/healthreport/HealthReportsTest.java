/*
 * Drives the health check report screens against the test service after a login done in setUp. The
 * tests cover the report list, one report's detail with its attached files, the problem page
 * opened from the list's header, and the message shown for a report id with no data. Each test
 * gets a fresh AppHost that is stopped in tearDown, so the login holds for every test and nothing
 * carries over between them.
 */
package com.welvidex.gophar.ui.healthreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Health check reports: the list, one report with its files, and the problem page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HealthReportsTest {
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
	public void theListOpensAReportWithItsFilesAndTheProblemPage() throws Exception {
		Activity reports = host.start(new Intent(host.app(), ReportActivity.class));
		// Texts are checked only after host.settle(), so the list's data from the service must be
		// in the views by then.
		host.settle();
		assertShows(reports, "北京体检中心", "张三,男,36岁", "TJ20160501001", "2016-05-01");

		ListView list = (ListView) reports.findViewById(R.id.listView);
		// Position 0 with id 0 is the first report. host.follow then gives the screen that this
		// click started from reports.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity report = host.follow(reports);
		host.settle();
		// The detail repeats the list's centre, person and report number, and adds marital status
		// and a second date.
		assertShows(report, "北京体检中心", "张三", "男", "36岁", "已婚", "TJ20160501001", "2016-05-01", "2016-05-03");
		assertEquals("血压 150/95 mmHg，偏高；血脂正常", ((TextView) report.findViewById(R.id.txt_detail)).getText().toString());
		ListView files = (ListView) report.findViewById(R.id.listView);
		// The file list has two rows. The second row, at index 1, is the PDF named after the
		// report number TJ20160501001.
		assertEquals(2, files.getCount());
		assertEquals("TJ20160501001.pdf", ((TextView) files.getChildAt(1).findViewById(R.id.file_name)).getText().toString());

		// The header button belongs to the list screen, not the detail, so the problem page is
		// followed from reports.
		reports.findViewById(R.id.header_layout_rightview_container).performClick();
		Activity page = host.follow(reports);
		String url = ((MyApplication) host.app()).getAppClient().getReportProblemUrl();
		// The web view must load exactly the URL that the app client builds, so a change on either
		// side fails here.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.tutorialView)).getLastLoadedUrl());
	}

	@Test
	public void aReportTheUserDoesNotHaveIsSaidToBeMissing() throws Exception {
		// Id 99 is one for which the logged-in user has no report.
		Activity report = host.start(new Intent(host.app(), HealthReportDetailActivity.class).putExtra("key_id", 99L));
		host.settle();
		assertShows(report, "没有当前体检报告数据");
	}

	/**
	 * Passes when every given text is among the activity's texts, in any order. On failure the
	 * message is the whole list that was shown.
	 */
	private static void assertShows(Activity activity, String... texts) {
		List<String> shown = AppHost.texts(activity);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
	}
}
