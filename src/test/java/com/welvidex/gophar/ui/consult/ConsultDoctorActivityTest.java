/*
 * Checks the doctor list screen from the home tab. After loading, the screen shows online and
 * total counts, three rows in a fixed order and a followed marker only on some rows. A follow is
 * then recorded straight through the app's client, as though from another device, and a
 * pull-to-refresh makes the list show it. setUp logs a user in with a fresh harness, and tearDown
 * stops it.
 */
package com.welvidex.gophar.ui.consult;

import static com.welvidex.gophar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ConsultDoctorActivityTest {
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
	public void listsDoctorsFreeFirstAndRefreshesOnPull() throws Exception {
		// as HomeFragment opens it
		Activity screen = host.start(new Intent(host.app(), ConsultDoctorActivity.class));
		// host.run(2000) gives the list time to load before the counts and rows are read.
		host.run(2000);
		assertEquals("1", text(screen, R.id.txtOnline));
		assertEquals("3", text(screen, R.id.txtTotal));
		ListView list = (ListView) screen.findViewById(R.id.doctorlist);
		assertEquals(3, list.getCount());
		List<String> texts = AppHost.texts(screen);
		assertTrue(texts.containsAll(Arrays.asList("李明", "已服务126", "4.8", "王芳", "赵强")));
		// Row order is checked by each name's position in the screen's text list, one name after
		// the other.
		assertTrue(texts.indexOf("李明") < texts.indexOf("王芳") && texts.indexOf("王芳") < texts.indexOf("赵强"));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imgDocLL).getVisibility());
		// The third doctor has no followed marker yet; the pull below must turn it on.
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.imgDocLL).getVisibility());

		// followed elsewhere meanwhile: a pull shows it
		((MyApplication) host.app()).getAppClient().focusDoctor(1, "d1003");
		AppHost.pullDown(screen.findViewById(R.id.pulltorefresh));
		host.run(2000);
		assertEquals(3, list.getCount());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.imgDocLL).getVisibility());
		// The focus count of the refreshed row is 1, for the single follow added above.
		assertEquals("1", text(list.getChildAt(2), R.id.txtFocusNum));
	}
}
