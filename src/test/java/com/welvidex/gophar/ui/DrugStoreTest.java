/*
 * Logs in, opens the drugstore map and follows one store from its list entry, through the follow
 * button and the route screen, across each travel mode. It then returns to the map and toggles
 * following twice. The right header button switches the map to its store list. Each route step is
 * read after btnNextNode, once for walking, once for transit and once for driving. The final count
 * shows that reloading the stores replaces the list instead of adding to it.
 */
package com.welvidex.gophar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.drugstore.DrugStoreActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DrugStoreTest {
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
	public void nearbyStoresAreListedFollowedAndRoutedTo() throws Exception {
		Activity map = host.start(new Intent(host.app(), DrugStoreActivity.class));
		host.run(3000);
		// The right header button shows the list of stores in place of the map.
		map.findViewById(R.id.header_layout_rightview_container).performClick();
		host.run(500);
		List<String> shown = AppHost.texts(map);
		// The list shows two of the service's stores and leaves out a third.
		assertTrue(shown.toString(), shown.contains("仁和大药房") && shown.contains("康宁药店") && !shown.contains("华氏大药房"));
		assertTrue(shown.toString(), shown.contains("感冒药八折") && shown.contains("0人关注"));
		ListView list = (ListView) map.findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(0), 0, 0);

		Activity store = host.follow(map);
		store.findViewById(R.id.btnFocus).performClick();
		host.run(1500);
		// After following, the button reads as followed and the fan count rises to one.
		assertTrue(AppHost.texts(store).toString(), AppHost.texts(store).containsAll(java.util.Arrays.asList("已关注", "粉丝  1")));
		store.findViewById(R.id.txt_detail_map).performClick();

		Activity route = host.follow(store);
		host.run(3000);
		assertTrue(AppHost.texts(route).contains("仁和大药房-仁和"));
		route.findViewById(R.id.btnGoTo).performClick();
		host.run(500);
		TextView step = (TextView) route.findViewById(R.id.txtRouteMapInfo);
		route.findViewById(R.id.btnNextNode).performClick();
		// The distance may be any number; only the form of the walking step is fixed.
		assertTrue(step.getText().toString(), step.getText().toString().matches("步行\\d+米到达终点"));
		route.findViewById(R.id.btnTransitTo).performClick();
		host.run(500);
		route.findViewById(R.id.btnNextNode).performClick();
		assertTrue(step.getText().toString(), step.getText().toString().matches("乘车\\d+米到达终点"));
		route.findViewById(R.id.btnDriveTo).performClick();
		host.run(500);
		route.findViewById(R.id.btnNextNode).performClick();
		// The driving step is checked only by its first two characters.
		assertEquals("驾车", step.getText().toString().substring(0, 2));

		// Back on the map, unfollowing and following the store again each reload the stores once.
		route.findViewById(R.id.header_layout_leftview_container).performClick();
		// Each pass opens the store detail from the route screen, toggles following and hands the
		// result back, which reloads the stores.
		for (int i = 0; i < 2; i++) {
			route.findViewById(R.id.btnDetail).performClick();
			Activity detail = host.follow(route);
			detail.findViewById(R.id.btnFocus).performClick();
			host.run(1500);
			AppHost.deliver(route, detail);
			host.run(1500);
		}
		// the service's three nearby stores and the place search's two drugstores, each once
		route.findViewById(R.id.header_layout_rightview_container).performClick();
		// A reload that appended rows instead of replacing them would push this count past five.
		assertEquals(5, ((ListView) route.findViewById(R.id.listView)).getCount());
	}
}
