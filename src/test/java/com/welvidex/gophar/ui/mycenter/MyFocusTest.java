/*
 * A Robolectric test for the screen of things the user follows, which has three tabs: pharmacists,
 * hospitals and drugstores. The tab headers switch which child of the container is visible.
 * clickFirstRow finds the visible tab, taps the first row of its list and returns the intent that
 * the tap started, which the test checks per tab.
 */
package com.welvidex.gophar.ui.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvidex.datainterface.gophar.StoreInfo;
import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.CordovaActivity;
import com.welvidex.gophar.ui.drugstore.DrugStoreInfoActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MyFocusTest {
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

	/** Clicks the first row of the list of the tab that is shown. */
	private static Intent clickFirstRow(Activity focus, int listId) {
		// Each tab is a child of the container, and the loop keeps the last visible one; if none
		// is visible, shown stays null and findViewById throws.
		ViewGroup tabs = (ViewGroup) focus.findViewById(R.id.container);
		View shown = null;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			shown = tabs.getChildAt(i).getVisibility() == View.VISIBLE ? tabs.getChildAt(i) : shown;
		}
		ListView list = (ListView) shown.findViewById(listId);
		// The first row is tapped with the adapter's id for position 0, as a real tap would pass
		// it.
		list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
		return shadowOf(focus).getNextStartedActivity();
	}

	@Test
	public void theThreeTabsShowWhatTheUserFollowsAndOpenIt() throws Exception {
		Activity focus = host.start(new Intent(host.app(), MyFocusActivity.class));
		// The default tab loads the followed pharmacists without any click.
		host.until(() -> AppHost.texts(focus).contains("陈静"));
		assertTrue(AppHost.texts(focus).containsAll(Arrays.asList("执业药师")));

		focus.findViewById(R.id.focusHospitalLL).performClick();
		host.until(() -> AppHost.texts(focus).contains("市第一人民医院"));
		assertTrue(AppHost.texts(focus).containsAll(Arrays.asList("综合医院", "粉丝  1")));
		Intent page = clickFirstRow(focus, R.id.listView);
		assertEquals(CordovaActivity.class.getName(), page.getComponent().getClassName());
		// The hospital row opens a web page whose URL uses the port of the test's local service.
		assertEquals("http://127.0.0.1:" + host.service.getPort() + "/appService/hospitalInfo.jsp?id=1&key=0",
				page.getStringExtra("web_url"));

		focus.findViewById(R.id.focusStoreLL).performClick();
		host.until(() -> AppHost.texts(focus).contains("康宁药店"));
		assertTrue(AppHost.texts(focus).contains("粉丝  2"));
		Intent store = clickFirstRow(focus, R.id.listView);
		assertEquals(DrugStoreInfoActivity.class.getName(), store.getComponent().getClassName());
		// The drugstore row opens the store screen with its StoreInfo in destStoreInfo.
		assertEquals("康宁药店", ((StoreInfo) store.getSerializableExtra("destStoreInfo")).getStoreName());
	}
}
