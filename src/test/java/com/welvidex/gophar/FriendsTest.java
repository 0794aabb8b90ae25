/*
 * Tests the cared-for list screen through AppHost, with the local servers and a logged-in user:
 * opening a friend's records and renaming them, deleting by long click, and adding a friend from a
 * scanned card. Each result flows back by delivering the child activity's result to the list, then
 * run gives the list time to reload from the service.
 */
package com.welvidex.gophar;

import static com.welvidex.gophar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welvidex.gophar.ui.health.FriendsListActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The people the user cares for: their list, a friend's records and remark, adding by QR card. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FriendsTest {
	private AppHost host;
	private Activity list;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		host.launch();
		host.login("13800000001", "123456");
		list = host.start(new Intent(host.app(), FriendsListActivity.class));
		host.run(2000);
	}

	@After
	public void tearDown() {
		// The scan test sets this property; clearing it keeps the card from reaching later tests
		// in the same JVM.
		System.clearProperty("qrcode.text");
		host.stop();
	}


	@Test
	public void friendsRecordsOpenAndTheRemarkIsKept() throws Exception {
		assertTrue(AppHost.texts(list).contains("爸爸"));
		ListView friends = (ListView) list.findViewById(R.id.friend_listView);
		shadowOf(friends).performItemClick(0);
		Activity history = host.follow(list);
		host.run(2000);
		assertEquals("爸爸", text(history, R.id.txt_name));
		// A shared helper from MeasureRecordsTest selects February 2016 on the history screen
		// before the address is checked.
		MeasureRecordsTest.pickMonth(host, history, 2016, 2);
		assertEquals("上海市黄浦区南京东路", text(history, R.id.txtAddr));

		history.findViewById(R.id.btnEdit).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText("老爸");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(2000);
		assertTrue(AppHost.texts(history).contains("老爸的数据"));
		AppHost.deliver(list, history);
		host.run(2000);
		assertTrue(AppHost.texts(list).contains("老爸"));
	}

	@Test
	public void deletedFriendLeavesTheList() throws Exception {
		ListView friends = (ListView) list.findViewById(R.id.friend_listView);
		// Calls the long-click listener directly instead of simulating a touch; row 0 is the first
		// friend.
		friends.getOnItemLongClickListener().onItemLongClick(friends, friends.getChildAt(0), 0, 0);
		// The negative button is the one that deletes, as the toast and the empty list then
		// confirm.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(2000);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, friends.getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty_layout).getVisibility());
	}

	@Test
	public void scannedCardAddsTheFriend() throws Exception {
		// The card carries the phone number in the gophar query parameter as URL-safe Base64, with
		// no padding or line breaks.
		String card = "http://app.example/?gophar=" + Base64.encodeToString("13800000003".getBytes(),
				Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		System.setProperty("qrcode.text", card);
		list.findViewById(R.id.header_layout_rightview_container).performClick();
		// The first follow is the scan screen. Delivering its result makes the list start the add
		// screen, which the second follow builds.
		AppHost.deliver(list, host.follow(list));
		Activity add = host.follow(list);
		host.run(2000);
		assertEquals("王五", text(add, R.id.txt_nick));
		ArrayList<View> button = new ArrayList<View>();
		add.getWindow().getDecorView().findViewsWithText(button, "添加为关心的人", View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		host.run(2000);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		AppHost.deliver(list, add);
		host.run(2000);
		assertTrue(AppHost.texts(list).contains("王五"));
	}
}
