/*
 * Drives the family-number manager through AppHost. Each test starts the local servers, launches
 * the app and logs a user in. The screen's clicks and activity results are then played by hand,
 * with run letting background requests finish between steps.
 */
package com.welvidex.gophar;

import static com.welvidex.gophar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.gophar.ui.health.FamilyNumManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

/** Family numbers with the blood pressure alarm: adding a number, picking a limit, saving. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FamilyNumTest {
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

	private Activity openManager() throws Exception {
		Activity manager = host.start(new Intent(host.app(), FamilyNumManagerActivity.class));
		// Two seconds of main-looper time let the screen's requests to the service finish before
		// its views are read.
		host.run(2000);
		return manager;
	}


	@Test
	public void addedNumberAndPickedLimitAreSaved() throws Exception {
		Activity manager = openManager();
		assertTrue(AppHost.texts(manager).contains("妈妈 , 13700000001"));
		assertEquals("140", text(manager, R.id.txt_high));
		assertTrue(((CheckBox) manager.findViewById(R.id.check_box)).isChecked());

		ListView numbers = (ListView) manager.findViewById(R.id.listView);
		// Clicking row 1 starts the add screen, which follow builds from the intent the manager
		// recorded.
		numbers.performItemClick(numbers.getChildAt(1), 1, 1);
		Activity add = host.follow(manager);
		((EditText) add.findViewById(R.id.edit_name)).setText("爸爸");
		((EditText) add.findViewById(R.id.edit_phone)).setText("13600000002");
		add.findViewById(R.id.header_layout_rightview_container).performClick();
		host.run(2000);
		// Hands the add screen's result to the manager, as the system would when that screen
		// returns.
		AppHost.deliver(manager, add);

		manager.findViewById(R.id.high_layout).performClick();
		Activity picker = host.follow(manager);
		// Child 1 of the second picker is its editable field; typing 5 there turns the shown limit
		// of 140 into 150, as the check after OK confirms.
		EditText tens = (EditText) ((ViewGroup) picker.findViewById(R.id.numberPicker2)).getChildAt(1);
		tens.setText("5");
		picker.findViewById(R.id.btnOk).performClick();
		AppHost.deliver(manager, picker);
		assertEquals("150", text(manager, R.id.txt_high));
		manager.findViewById(R.id.header_layout_rightview_container).performClick();
		host.run(2000);
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());

		// Reopening loads from the service again, so the new number and limit must have been
		// saved, not just held by the first screen.
		Activity again = openManager();
		assertTrue(AppHost.texts(again).contains("爸爸 , 13600000002"));
		assertEquals("150", text(again, R.id.txt_high));
	}
}
