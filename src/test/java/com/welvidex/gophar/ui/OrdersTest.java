/*
 * Logs in and checks the order list. The list pages ten orders and then one more. A
 * cash-on-delivery order's detail navigates to its store and is deleted. An order to fetch at the
 * store opens from the main screen's orders tab. clickRow passes the view from getChildAt, which
 * exists only for rows that are laid out; the h1000dp qualifier gives the list height for more of
 * those rows.
 */
package com.welvidex.gophar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.drugstore.DrugStoreActivity;
import com.welvidex.gophar.ui.main.MainActivity;
import com.welvidex.gophar.ui.mycenter.OrderActivity;
import com.welvidex.gophar.ui.order.OrderDetail_0_Activity;
import com.welvidex.gophar.ui.order.OrderDetail_1_Activity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class OrdersTest {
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
	 * Clicks a row as a user tap does, passing the row's view, its position and the adapter's id
	 * for that position.
	 */
	private static void clickRow(Activity activity, int id, int position) {
		ListView list = (ListView) activity.findViewById(id);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	@Test
	public void ordersComePageByPageAndAnOrderShowsItsStoreOnTheMapAndIsDeleted() throws Exception {
		Activity orders = host.start(new Intent(host.app(), OrderActivity.class));
		host.run(1500);
		ListView list = (ListView) orders.findViewById(R.id.order_listview);
		// The first page holds ten orders, and pulling up loads one more, whose id is 291.
		assertEquals(10, list.getCount());
		AppHost.pullUp(orders.findViewById(R.id.order_list_refresh));
		host.run(1500);
		assertEquals(11, list.getCount());
		assertEquals(291, list.getItemIdAtPosition(10));

		clickRow(orders, R.id.order_listview, 0);
		Activity detail = host.follow(orders);
		// Order 302, paid cash on delivery, opens in OrderDetail_0_Activity.
		assertTrue(detail instanceof OrderDetail_0_Activity);
		host.run(1500);
		assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("00000302", "待接单", "支付方式：货到付款", "收货人：张三",
				"仁和大药房", "北京市东城区东长安街16号", "板蓝根颗粒", "共1件")));
		detail.findViewById(R.id.btn_navigate).performClick();
		host.run(1500);
		Activity map = host.follow(detail);
		assertTrue(map instanceof DrugStoreActivity);
		assertTrue(AppHost.texts(map).contains("仁和大药房-仁和"));

		// Deleting goes through a confirm dialog, after which the detail finishes itself.
		detail.findViewById(R.id.btnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(1500);
		assertTrue(detail.isFinishing());
		// The delivered result makes the list reload; it is back to ten rows and order 302 is
		// gone.
		AppHost.deliver(orders, detail);
		host.run(1500);
		assertEquals(10, list.getCount());
		assertFalse(AppHost.texts(orders).contains("00000302"));
	}

	@Test
	public void theOrdersTabOpensAnOrderToFetchAtTheStore() throws Exception {
		MainActivity main = (MainActivity) host.start(new Intent(host.app(), MainActivity.class));
		host.run(2000);
		main.findViewById(R.id.btn_main_3).performClick();
		host.run(2000);
		// Row 2 is order 299, an order to fetch at the store, which opens in
		// OrderDetail_1_Activity.
		clickRow(main, R.id.order_listview, 2);
		Activity detail = host.follow(main);
		assertTrue(detail instanceof OrderDetail_1_Activity);
		host.run(1500);
		assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("00000299", "感冒灵颗粒", "仁和大药房",
				"亲，凭微问诊提供的此订单信息到店购买，您可以享受该店的会员待遇！")));
		detail.findViewById(R.id.btn_navigate).performClick();
		host.run(1500);
		assertTrue(AppHost.texts(host.follow(detail)).contains("仁和大药房-仁和"));
	}
}
