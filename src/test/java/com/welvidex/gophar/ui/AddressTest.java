/*
 * Logs in, opens the address list and takes addresses through validation, adding, a change to a
 * locker, and deletion against the stub service. Each edit form is reached by following the
 * activity that the list started. The form's result is handed back with AppHost.deliver, and only
 * then does the list show the change. The commit is pressed again after each fix, so each field's
 * error is seen in turn.
 */
package com.welvidex.gophar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.R;
import com.welvidex.gophar.service.LocateService;
import com.welvidex.gophar.ui.address.AddressManageActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AddressTest {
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

	/**
	 * Robolectric only records started services, so the LocateService that the form started is
	 * built and created here so its work runs; run then lets it finish.
	 */
	private Activity edit(Activity manage) throws Exception {
		Activity edit = host.follow(manage);
		Robolectric.buildService(LocateService.class, shadowOf(host.app()).getNextStartedService()).create();
		host.run(1500);
		return edit;
	}

	/**
	 * Sets a field's text and returns the field so its error can be read after a commit.
	 */
	private static TextView field(Activity edit, int id, String text) {
		TextView field = (TextView) edit.findViewById(id);
		field.setText(text);
		return field;
	}

	@Test
	public void addressesAreCheckedAddedChangedToALockerAndDeleted() throws Exception {
		Activity manage = host.start(new Intent(host.app(), AddressManageActivity.class));
		host.run(1500);
		assertTrue(AppHost.texts(manage).containsAll(java.util.Arrays.asList("北京市东城区东长安街1号", "当面配送")));
		manage.findViewById(R.id.btn_add_address).performClick();
		Activity edit = edit(manage);
		TextView name = field(edit, R.id.txt_receiveName, "李");
		TextView phone = field(edit, R.id.txt_phoneNum, "1390000");
		field(edit, R.id.txt_recieve_addr, "北京市西城区金融街1号");
		edit.findViewById(R.id.btn_commit).performClick();
		// A one-character name is below the two-character minimum, so the name field carries the
		// error.
		assertEquals("姓名可用2~20个中文、字母、数字、空格组成", name.getError().toString());
		name.setText("李四");
		edit.findViewById(R.id.btn_commit).performClick();
		assertEquals("请输入11位正确的手机号码", phone.getError().toString());
		// While the input is invalid the form sets no result, so nothing reaches the list.
		assertNull(shadowOf(edit).getResultIntent());
		phone.setText("13900000002");
		edit.findViewById(R.id.btn_commit).performClick();
		host.run(1500);
		// Hands the form's result back to the list, which then reloads and shows the new address.
		AppHost.deliver(manage, edit);
		host.run(100);
		assertTrue(AppHost.texts(manage).containsAll(java.util.Arrays.asList("李四", "北京市西城区金融街1号")));

		ListView list = (ListView) manage.findViewById(R.id.address_listview);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		edit = edit(manage);
		// Ticking the check box switches the address to locker delivery; "more" then lists the
		// lockers, and the service offers exactly one.
		edit.findViewById(R.id.check_box).performClick();
		edit.findViewById(R.id.more).performClick();
		AlertDialog lockers = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, lockers.getListView().getCount());
		lockers.getListView().performItemClick(null, 0, 0);
		edit.findViewById(R.id.btn_commit).performClick();
		host.run(1500);
		AppHost.deliver(manage, edit);

		// Deletes row 1 through its confirm dialog, then waits for the list to reload.
		list.getChildAt(1).findViewById(R.id.img_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(3000);
		List<String> shown = AppHost.texts(manage);
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("李四", "北京市东城区东长安街1号速递易柜", "送达速递易")));
		// texts() yields whole strings and contains compares them with equals, so the locker
		// address with its suffix does not match the plain address checked here.
		assertFalse(shown.contains("北京市东城区东长安街1号"));
	}
}
