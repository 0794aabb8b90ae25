/*
 * Checks the main screen's home tab. The six shortcut cells must be visible on first draw, the ads
 * from the service turn on a timer and open an ad page, and the location fix changes which cell
 * carries a badge. Each shortcut must start its own screen, and the barcode scan leads to the
 * medicine detail. The scan path uses the system property qrcode.text, which tearDown clears so
 * that no later test inherits it.
 */
package com.welvidex.gophar.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.CordovaActivity;
import com.welvidex.gophar.ui.consult.SimpleConsultActivity;
import com.welvidex.gophar.ui.drugstore.DrugStoreActivity;
import com.welvidex.gophar.ui.medicine.MedicineActivity;
import com.welvidex.gophar.ui.medicine.MedicineDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HomeTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
		System.clearProperty("qrcode.text");
	}

	@Test
	public void homeShowsAdsAndBadgesAndOpensItsEntries() throws Exception {
		host.launch();
		MainActivity main = (MainActivity) host.start(new Intent(host.app(), MainActivity.class));
		// Only run(0) passes before this check, so the shortcuts must be on screen without waiting
		// for the service.
		host.run(0);
		GridView shortcuts = (GridView) main.findViewById(R.id.gridView);
		for (int i = 0; i < 6; i++) {
			// Each of cells 0 to 5 must exist and have a visible rectangle. The message gives the
			// index and the child count, to show which cell failed.
			assertTrue(i + " of " + shortcuts.getChildCount(), i < shortcuts.getChildCount() && shortcuts.getChildAt(i).getGlobalVisibleRect(new Rect()));
		}
		host.run(3000);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// After 3000 ms the pager holds five ads, and the indicator is shown.
		assertEquals(5, pager.getAdapter().getCount());
		assertTrue(main.findViewById(R.id.indicator).isShown());
		// the ads came from the service after the screen showed: they turn every five seconds, past the last back to the first
		host.run(5000);
		assertEquals(2, pager.getCurrentItem());
		host.run(10000);
		assertEquals(1, pager.getCurrentItem());
		// Only the child whose left edge equals currentItem times the pager width is the page on
		// screen, so only that ad gets the click.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				pager.getChildAt(i).performClick();
			}
		}
		Activity ad = host.follow(main);
		assertTrue(AppHost.texts(ad).contains("冬季健康讲座"));
		// The ad page must show the ad's title and load its page from the service's appService
		// path.
		assertTrue(shadowOf((WebView) ad.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/appService/ad1.html"));

		// the home tab started the location service; with its fix the next visit finds the store activity
		host.startServices();
		host.run(500);
		// The latitude must match the fix to within 1e-9 before MainActivity is started again, so
		// the new screen starts with the location known.
		assertEquals(39.9087, ((MyApplication) host.app()).getLocationInfo().getLatitude(), 1e-9);
		main = (MainActivity) host.start(new Intent(host.app(), MainActivity.class));
		host.run(3000);
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// With the fix known, cell 3 shows its badge and cell 2 does not.
		assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.img_sign).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.img_sign).getVisibility());

		// Cells 1 and 2 open web pages, checked through the CordovaActivity URL extra. Cells 3 and
		// 4 open native screens, checked by class name.
		assertTrue(open(main, grid, 1).getStringExtra(CordovaActivity.KEY_WEB_URL).endsWith("/appService/cloud_hospitl.jsp"));
		assertTrue(open(main, grid, 2).getStringExtra(CordovaActivity.KEY_WEB_URL).endsWith("/appService/toChannelService.jsp"));
		assertEquals(DrugStoreActivity.class.getName(), open(main, grid, 3).getComponent().getClassName());
		assertEquals(MedicineActivity.class.getName(), open(main, grid, 4).getComponent().getClassName());
		main.findViewById(R.id.btnSimpleConsult).performClick();
		assertEquals(SimpleConsultActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The property is set before the scanner from cell 5 runs. AppHost.deliver passes the
		// scanner's result to main, and the scanned code must come back as the scanId extra of the
		// medicine detail.
		System.setProperty("qrcode.text", "6901234567890");
		Activity scanner = host.start(open(main, grid, 5));
		AppHost.deliver(main, scanner);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MedicineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("6901234567890", detail.getStringExtra("scanId"));
	}

	/**
	 * Clicks the cell at position, using the position as its id as well, and returns the intent
	 * that the click started. The intent is taken off the queue, so each call sees only its own
	 * intent, and the result is null if the click started nothing.
	 */
	private Intent open(Activity main, GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, position);
		return shadowOf(main).getNextStartedActivity();
	}
}
