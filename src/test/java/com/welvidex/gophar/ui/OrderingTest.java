/*
 * Builds orders through the shared AddOrderData singleton, the way a pharmacist's recommendation
 * does, and then checks payment. It covers WeChat when the client is missing, when payment is
 * cancelled and when it is paid. It also covers the web payment's URL and the unpaid order it
 * leaves, and the refusal of prescription drugs and zero amounts. order() resets the singleton
 * first, so each call starts from one delivery store and only the drugs passed in.
 */
package com.welvidex.gophar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.welvidex.datainterface.gophar.DrugToBuy;
import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.mycenter.OrderActivity;
import com.welvidex.gophar.ui.order.AddOrderData;
import com.welvidex.gophar.ui.order.DrugToBuyActivity;
import com.welvidex.gophar.ui.order.SuccessActivity;
import com.welvidex.gophar.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.Locale;

import localservice.WeChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class OrderingTest {
	/**
	 * The drug line is pipe-separated: id 12, name, pack, maker, quantity 2 and price 32.0. Two at
	 * 32.0 gives the web total of 64.00, and adding one drug at 12.8 gives 76.8.
	 */
	private static final String BANLANGEN = "12|板蓝根颗粒|10g*20袋|白云山|2|32.0";
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		host.launch();
		host.login("13800000001", "123456");
	}

	@After
	public void tearDown() {
		// Clears the property so later tests again see WeChat as not installed.
		System.clearProperty("wechat.installed");
		host.stop();
	}

	/**
	 * Puts a recommendation into AddOrderData as ConsultService does when a pharmacist sends one,
	 * opens the drugs to buy as Consult2Activity does at the end of the consult, goes on to the
	 * order, picks the user's address and submits the order.
	 */
	private Activity order(String... drugs) throws Exception {
		// Drops whatever an earlier order left in the singleton before it is filled again.
		AddOrderData.releaseInstance();
		AddOrderData.getInstance().getDeliveryInfo().deserialize("1|仁和大药房|39.9102|116.4005|北京市东城区东长安街16号|1|1");
		ArrayList<DrugToBuy> list = new ArrayList<DrugToBuy>();
		for (String line : drugs) {
			DrugToBuy drug = new DrugToBuy();
			drug.deserialize(line);
			list.add(drug);
		}
		// The drug list and consult id must be in place before DrugToBuyActivity starts, because
		// that screen reads them from the singleton.
		AddOrderData.getInstance().setDrugToBuyList(list);
		AddOrderData.getInstance().setConsId("2");
		Activity toBuy = host.start(new Intent(host.app(), DrugToBuyActivity.class).putExtra("type", 1));
		toBuy.findViewById(R.id.gotoOrder).performClick();
		Activity order = host.follow(toBuy);
		order.findViewById(R.id.addressInfo).performClick();
		Activity select = host.follow(order);
		host.run(1500);
		ListView addresses = (ListView) select.findViewById(R.id.listView);
		// Picks the first of the user's addresses; its result reaches the order only once it is
		// delivered.
		addresses.performItemClick(addresses.getChildAt(0), 0, addresses.getItemIdAtPosition(0));
		AppHost.deliver(order, select);
		host.run(100);
		assertTrue(AppHost.texts(order).toString(), AppHost.texts(order).contains("收货人：张三"));
		// Submitting the order may be refused with a toast, which the second test reads after this
		// returns.
		order.findViewById(R.id.gotoPay).performClick();
		host.run(1500);
		return order;
	}

	@Test
	public void aWeChatPaymentCancelledStaysAndOnePaidReachesSuccess() throws Exception {
		Activity pay = host.follow(order(BANLANGEN, "13|感冒灵颗粒|10g*9袋|华润三九|1|12.8"));
		// The order is number 303, and its amount is 2 × 32.0 + 12.8 = 76.8.
		assertTrue(AppHost.texts(pay).containsAll(java.util.Arrays.asList("订单编号：00000303", "订单金额：76.8 元")));
		pay.findViewById(R.id.wx_layout).performClick();
		pay.findViewById(R.id.btn_commit).performClick();
		// Without the property the app sees no WeChat client and stays on the pay screen with this
		// toast.
		assertEquals("您没有安装微信客户端，请下载后再试", ShadowToast.getTextOfLatestToast());

		// With the property set, the commit opens the WeChat pay entry screen, which here reports
		// a cancel and closes.
		System.setProperty("wechat.installed", "true");
		pay.findViewById(R.id.btn_commit).performClick();
		host.run(1500);
		Activity cancelled = host.follow(pay);
		assertTrue(cancelled instanceof WXPayEntryActivity);
		host.run(1500);
		assertTrue(cancelled.isFinishing());
		assertFalse(pay.isFinishing());
		// After a cancel the pay screen stays open and starts nothing else.
		assertNull(shadowOf(pay).getNextStartedActivity());

		// Starts the intent that payAndAnswer returns, which brings the paid answer back into the
		// app and leads on to the success screen.
		host.start(WeChatServer.payAndAnswer(host.service, host.app()));
		host.run(1500);
		Activity success = host.follow(pay);
		assertTrue(success instanceof SuccessActivity);
		assertTrue(AppHost.texts(success).containsAll(java.util.Arrays.asList("订单号：303", "订单金额：￥76.80", "付款方式：在线支付")));
		Activity orders = host.start(new Intent(host.app(), OrderActivity.class));
		host.run(1500);
		assertTrue(AppHost.texts(orders).containsAll(java.util.Arrays.asList("00000303", "待接单")));
	}

	@Test
	public void prescriptionDrugsAndEmptyOrdersAreRefusedAndTheWebPaymentLeavesAnOrderUnpaid() throws Exception {
		order("11|阿莫西林胶囊|0.25g*24粒|华北制药|1|18.5");
		assertEquals("处方药不能购买", ShadowToast.getTextOfLatestToast());
		order("12|板蓝根颗粒|10g*20袋|白云山|0|32.0");
		assertEquals("订单金额不能小于等于0", ShadowToast.getTextOfLatestToast());

		Activity pay = host.follow(order(BANLANGEN));
		pay.findViewById(R.id.btn_commit).performClick();
		Activity web = host.follow(pay);
		String url = shadowOf((WebView) web.findViewById(R.id.payWebView)).getLastLoadedUrl();
		// out_trade_no is eight digits followed by the zero-padded order number, and the total is
		// 2 × 32.0 written with two decimals.
		assertTrue(url, url.matches(".*/alpay/alipayapi\\.jsp\\?WIDout_trade_no=\\d{8}00000303&WIDsubject=.*&WIDtotal_fee=64\\.00"));
		web.finish();
		// Finishing the web screen returns to the pay screen, which closes without starting
		// anything, so the order stays unpaid in the list.
		AppHost.deliver(pay, web);
		assertTrue(pay.isFinishing());
		assertNull(shadowOf(pay).getNextStartedActivity());
		Activity orders = host.start(new Intent(host.app(), OrderActivity.class));
		host.run(1500);
		assertTrue(AppHost.texts(orders).containsAll(java.util.Arrays.asList("00000303", "待付款")));
	}

	@Test
	public void theWebPaymentAmountKeepsItsDecimalPointWhereTheLocaleWritesCommas() throws Exception {
		Locale locale = Locale.getDefault();
		// The German locale writes 64,00 with a comma, yet the URL must still carry 64.00.
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity pay = host.follow(order(BANLANGEN));
			pay.findViewById(R.id.btn_commit).performClick();
			String url = shadowOf((WebView) host.follow(pay).findViewById(R.id.payWebView)).getLastLoadedUrl();
			assertTrue(url, url.endsWith("&WIDtotal_fee=64.00"));
		} finally {
			// Restores the locale so the other tests format numbers as before.
			Locale.setDefault(locale);
		}
	}
}
