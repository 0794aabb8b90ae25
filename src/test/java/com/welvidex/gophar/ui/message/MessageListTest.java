/*
 * Covers the message list of one group. The list shows the group's messages with a count in its
 * title, opens a screen chosen by each message's kind, and deletes a message by long press so that
 * a refresh shows one fewer. The list screen gets its title and group id through its intent, and
 * it starts only after the app has had time to fetch its server addresses. One host serves each
 * test and is stopped afterwards.
 */
package com.welvidex.gophar.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.healthreport.HealthReportDetailActivity;
import com.welvidex.gophar.ui.order.OrderDetail_0_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MessageListTest {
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
	public void listsTheGroupOpensEachKindAndDeletes() throws Exception {
		host.launch();
		host.login("13800000001", "123456");
		host.run(10500); // the app's timer fetches the server addresses, the message service's among them
		Activity list = host.start(new Intent(host.app(), MessageListActivity.class)
				.putExtra(MessageListActivity.KEY_STRING_TITLE, "系统消息").putExtra(MessageListActivity.KEY_GROUP_ID, 1L));
		host.run(2000);
		assertTrue(AppHost.texts(list).containsAll(java.util.Arrays.asList("系统消息 (3条)", "健康报告已生成", "订单已发货")));
		// The list sets RESULT_OK on loading, before anything is clicked.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

		ListView listView = (ListView) list.findViewById(R.id.msgList_listview);
		// Each kind passes its own extra: the report message gives key_id 1 and the order message
		// gives order_id 302. Both are read with a default of 0, so a missing extra fails the
		// check.
		assertEquals(1L, open(list, listView, 0, HealthReportDetailActivity.class).getLongExtra("key_id", 0));
		assertEquals(302L, open(list, listView, 1, OrderDetail_0_Activity.class).getLongExtra("order_id", 0));
		// The third message opens a web page. Started, that page shows its title and loads exactly
		// the URL from the intent.
		Intent web = open(list, listView, 2, WebActionActivity.class);
		assertTrue(web.getStringExtra(WebActionActivity.KEY_URL).endsWith("/appService/ad1.html"));
		Activity page = host.start(web);
		assertTrue(AppHost.texts(page).contains("消息详情"));
		assertEquals(web.getStringExtra(WebActionActivity.KEY_URL), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

		// The long-press listener is called directly for row 1 with its adapter id. The positive
		// button then deletes that message, the order one.
		listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(1), 1, listView.getItemIdAtPosition(1));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(2000);
		// The toast seen after 2000 ms confirms that the service accepted the delete.
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// pulled down, the list is loaded again from the service, which no longer has it
		((MessageListActivity) list).onHeaderRefresh((com.welvidex.gophar.ui.common.PullToRefreshView) list.findViewById(R.id.pull_refresh_view));
		host.run(2000);
		// The count in the title drops from 3 to 2, and the deleted order message is gone.
		assertTrue(AppHost.texts(list).contains("系统消息 (2条)"));
		assertFalse(AppHost.texts(list).contains("订单已发货"));
	}

	/**
	 * Clicks the row at position with its adapter id, asserts that the started intent targets the
	 * given screen, and returns that intent for checks on its extras. The intent leaves the queue,
	 * so the next call sees only the next intent.
	 */
	private Intent open(Activity list, ListView listView, int position, Class<?> screen) {
		listView.performItemClick(listView.getChildAt(position), position, listView.getItemIdAtPosition(position));
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
