/*
 * Sends JPush broadcasts to the app and checks what the push receiver does with each. Custom
 * messages become notifications only after login, and a received notification that names a page
 * marks the main screen as unread. An opened notification starts a web page or a health
 * assessment, depending on the key in its JSON extra. setUp resets the receiver's static alias
 * flag and its listener, so the tests always start from that state. The last step checks that
 * shutdown ends in a finishing PushActivity.
 */
package com.welvidex.gophar.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import cn.jpush.android.api.JPushInterface;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.CordovaActivity;
import com.welvidex.gophar.ui.common.PushActivity;
import com.welvidex.gophar.ui.main.MainActivity;
import com.welvidex.gophar.ui.mydoctor.HealthAssessDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PushReceiverTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		// as in a new process: no alias yet and no screen listening
		PushReceiver.isSetAliasSuccess = false;
		PushReceiver.clearOnNewMessageListener();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void handlesWhatJPushSends() throws Exception {
		host.launch();
		NotificationManager notifications = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "新消息", "您有一条新消息", null);
		assertEquals(0, shadowOf(notifications).size()); // no alias yet: nothing is taken

		host.login("13800000001", "123456");
		// After login and 200 ms of run time, the same message now gives one notification, with
		// the title as sent. Its tap intent targets MainActivity.
		host.run(200);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "新消息", "您有一条新消息", null);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("新消息", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// The page lives on the test service, so its URL is built from the port that host.service
		// uses.
		String page = "http://127.0.0.1:" + host.service.getPort() + "/appService/toChannelService.jsp";
		// The received notification carries the page as param1. After main has run for 3000 ms, no
		// notification is left, the unread marker is visible, and cell 2 carries a badge.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null, null, "{\"param1\":\"" + page + "\"}");
		MainActivity main = (MainActivity) host.start(new Intent(host.app(), MainActivity.class));
		host.run(3000);
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.txt_not_read).getVisibility());
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.img_sign).getVisibility());

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, null, "{\"param1\":\"" + page + "\"}");
		// The intent is read from the application's queue, because the receiver starts the screen,
		// not an activity.
		Intent opened = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(page, opened.getStringExtra(CordovaActivity.KEY_WEB_URL));
		Activity web = host.start(opened);
		host.run(1000);
		assertTrue(AppHost.texts(web).contains("健康频道"));
		// HEALTH_ASSESS carries the id 12 as a string, which must arrive as the long extra
		// origin_id. DOCTOR_RECOMMEND carries a URL and opens the web page the same way param1
		// does.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, null, "{\"HEALTH_ASSESS\":\"12\"}");
		opened = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(HealthAssessDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(12L, opened.getLongExtra("origin_id", 0));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, null, "{\"DOCTOR_RECOMMEND\":\"" + page + "\"}");
		assertEquals(page, shadowOf(host.app()).getNextStartedActivity().getStringExtra(CordovaActivity.KEY_WEB_URL));

		// a forced update the user declines shuts the app down through PushActivity
		((MyApplication) host.app()).shutdown();
		// The shutdown leaves PushActivity as the next started activity, and that screen must be
		// finishing as soon as it starts.
		Activity last = host.start(shadowOf(host.app()).getNextStartedActivity());
		assertTrue(last instanceof PushActivity && last.isFinishing());
	}

	/**
	 * Builds the broadcast that JPush would send: the action, the app's package as category, and
	 * title, message and extra, any of which may be null. The 100 ms run after sending lets the
	 * receiver act before the caller checks.
	 */
	private void push(String action, String title, String message, String extra) throws Exception {
		Intent intent = new Intent(action).addCategory(host.app().getPackageName())
				.putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, message)
				.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		host.app().sendBroadcast(intent);
		host.run(100);
	}
}
