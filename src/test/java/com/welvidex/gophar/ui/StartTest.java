/*
 * Checks the app's first two launches and the tabs of the main screen. A first launch shows the
 * four-page guide with its indicator. A second launch within the same AppHost shows the splash
 * image instead, finishes after its delay and starts MainActivity. The tab test logs in and checks
 * each tab's service data after clicking its button.
 */
package com.welvidex.gophar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartTest {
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
	public void firstLaunchShowsGuideNextOpensMain() throws Exception {
		Activity index = host.launch();
		host.run(2000);
		assertEquals(4, ((ViewPager) index.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertTrue(index.findViewById(R.id.indicator).isShown());

		// The second launch shows the splash image because the first launch has already shown the
		// guide.
		Activity again = host.launch();
		assertEquals(View.VISIBLE, again.findViewById(R.id.indexImg).getVisibility());
		host.run(1500);
		// After the splash delay the screen finishes and hands over to the main screen.
		assertTrue(again.isFinishing());
		assertTrue(host.follow(again) instanceof MainActivity);
	}

	@Test
	public void eachTabShowsTheServiceData() throws Exception {
		host.launch();
		host.login("13800000001", "123456");
		MainActivity main = (MainActivity) host.start(new android.content.Intent(host.app(), MainActivity.class));
		host.run(3000);
		// The main pager holds five pages, one for each tab button.
		assertEquals(5, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());

		main.findViewById(R.id.btn_main_2).performClick();
		host.run(3000);
		String health = AppHost.texts(main).toString();
		assertTrue(health, health.contains("心电测量") && health.contains("高血压"));

		main.findViewById(R.id.btn_main_3).performClick();
		host.run(3000);
		String orders = AppHost.texts(main).toString();
		assertTrue(orders, orders.contains("00000302") && orders.contains("板蓝根颗粒"));

		main.findViewById(R.id.btn_main_4).performClick();
		host.run(3000);
		assertTrue(AppHost.texts(main).contains("张三"));
	}
}
