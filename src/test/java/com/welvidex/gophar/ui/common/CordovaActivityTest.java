/*
 * Logs in, opens a service page in CordovaActivity, and checks the page screen and each plug-in it
 * offers. exec() calls a plug-in as page script does and returns its last result as status and
 * message, or null if the plug-in has not answered. Plug-ins that start screens are answered after
 * host.follow and AppHost.deliver. setUp sets the shared web and view fields for both tests.
 * tearDown clears qrcode.text so a scan value does not carry into later tests.
 */
package com.welvidex.gophar.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.consult.ConsultDoctorActivity;
import com.welvidex.gophar.ui.drugstore.DrugStoreActivity;
import com.welvidex.share.ShareActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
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
public class CordovaActivityTest {
	private AppHost host;
	private CordovaActivity web;
	private CordovaWebView view;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		host.launch();
		host.login("13800000001", "123456");
		// The page is loaded from the stub service, so the service's links count as its own.
		web = (CordovaActivity) host.start(new Intent(host.app(), CordovaActivity.class)
				.putExtra(CordovaActivity.KEY_WEB_URL, page("cloud_hospitl.jsp")));
		host.run(1000);
		view = (CordovaWebView) web.findViewById(R.id.tutorialView);
	}

	@After
	public void tearDown() {
		host.stop();
		System.clearProperty("qrcode.text");
	}

	@Test
	public void showsThePageItsShareMenuAndAnErrorView() throws Exception {
		assertTrue(AppHost.texts(web).contains("云端医院"));
		web.findViewById(R.id.img_menu).performClick();
		Activity choose = host.follow(web);
		choose.findViewById(R.id.shareToQQFriends).performClick();
		AppHost.deliver(web, choose);
		// the page is read for its summary on a thread of its own, then shared to QQ, which is not installed
		host.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未安装该客户端应用或该客户端是非官方版本", ShadowToast.getTextOfLatestToast());

		// a link of the service's own pages stays in the view; another site's opens in the browser, away from the plug-ins
		WebViewClient client = shadowOf(view).getWebViewClient();
		// false keeps the link in the view; true means the activity handles it, here by starting
		// ACTION_VIEW.
		assertFalse(client.shouldOverrideUrlLoading(view, page("healthPlan.jsp")));
		assertTrue(client.shouldOverrideUrlLoading(view, "http://example.org/page.html"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());

		// With the service stopped the reload fails, so the error view replaces the page.
		host.service.stop();
		web.onReloadClick(null);
		host.run(1000);
		assertTrue(web.findViewById(R.id.error_view).isShown());
	}

	@Test
	public void eachPluginAnswersThroughItsCallback() throws Exception {
		// A logged-in user is answered with 1.
		assertEquals("OK:1", exec("UserPlugin", "isUserLogin", "[]"));
		assertEquals("OK:\"" + token() + "\"", exec("UserPlugin", "getTokenId", "[]"));
		assertEquals("OK:\"" + token() + "\"", exec("UserPlugin", "login", "[]"));
		assertTrue(exec("UserPlugin", "getUserInfo", "[]").contains("张三"));
		assertTrue(exec("DevicePlugin", "getInfo", "[]").contains("\"channel\":\"gophar\""));

		// Starting the location plug-in starts a service. startServices runs it, and the position
		// then arrives through callback c1.
		CallbackContext located = view.exec("LocationPlugin", "start", "[]", "c1");
		host.run(100);
		host.startServices();
		host.run(500);
		assertTrue(answer(located).contains("\"latitude\":39.9087"));
		assertTrue(exec("LocationPlugin", "getHistory", "[]").contains("\"address\":\"北京市\""));

		assertEquals("OK:null", exec("MenuPlugin", "show", "[]"));
		exec("MenuPlugin", "showShare", "[false]");
		// showShare with false hides the menu button.
		assertEquals(View.INVISIBLE, web.findViewById(R.id.img_menu).getVisibility());

		// The scan screen answers with the value of this property.
		System.setProperty("qrcode.text", "6901234567890");
		CallbackContext scanned = view.exec("QRPlugin", "scan", "[]", "c2");
		// Delivering the scan screen's result is what sends the code to callback c2.
		AppHost.deliver(web, host.follow(web));
		assertEquals("OK:\"6901234567890\"", answer(scanned));

		CallbackContext shared = view.exec("SharePlugin", "send", "[\"云端医院\",\"" + page("cloud_hospitl.jsp") + "\",null,null]", "c3");
		Activity share = host.follow(web);
		assertTrue(share instanceof ShareActivity);
		share.findViewById(R.id.shareToWeixinFriends).performClick();
		host.run(100);
		assertEquals("ERROR:-5", answer(shared)); // WeChat is not installed

		assertEquals("OK:null", exec("DownLoadPlugin", "start", "[\"" + page("report.pdf") + "\"]"));
		DownloadManager downloads = (DownloadManager) host.app().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(page("report.pdf"), shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		// An empty URL is refused with -3, the same status the consult and pay plug-ins give for
		// empty arguments.
		assertEquals("ERROR:-3", exec("DownLoadPlugin", "start", "[\"\"]"));

		assertEquals("OK:null", exec("ConsultPlugin", "doctorList", "[3,301]"));
		Intent doctors = shadowOf(web).getNextStartedActivity();
		assertEquals(ConsultDoctorActivity.class.getName(), doctors.getComponent().getClassName());
		// The second argument, 301, is passed to the doctor list as origin_id.
		assertEquals(301L, doctors.getLongExtra("origin_id", 0));
		assertEquals("ERROR:-3", exec("ConsultPlugin", "start", "[5,\"\",0,0]"));

		assertEquals("ERROR:-1", exec("MapPlugin", "showStore", "[999]")); // no such order
		// a web view calls its plug-ins on a bridge thread of its own
		CallbackContext[] store = new CallbackContext[1];
		Thread bridge = new Thread(() -> store[0] = view.exec("MapPlugin", "showStore", "[1]", "c4"));
		bridge.start();
		bridge.join();
		// The call made on the bridge thread runs its work on the main looper, so run lets it
		// finish before the answer is read.
		host.run(1000);
		assertEquals("OK:null", answer(store[0]));
		assertEquals(DrugStoreActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertEquals("ERROR:-3", exec("WXPlugin", "pay", "[\"\",\"\",\"\",\"\",\"\",\"\",\"\"]"));
		assertNull(exec("WXPlugin", "pay", "[\"wx\",\"p\",\"prepay\",\"Sign=WXPay\",\"n\",\"1\",\"s\"]")); // never paid
	}

	/**
	 * Builds a URL on the stub service's current port, so pages and links match the page in the
	 * view.
	 */
	private String page(String name) {
		return "http://127.0.0.1:" + host.service.getPort() + "/appService/" + name;
	}

	private String token() {
		return ((com.welvidex.gophar.MyApplication) host.app()).getLoginInfo().getToken();
	}

	/** Calls a plug-in as the page's script does and lets its work run: its answer, if any. */
	private String exec(String service, String action, String args) throws Exception {
		CallbackContext callback = view.exec(service, action, args, "c");
		host.run(1000);
		return answer(callback);
	}

	private static String answer(CallbackContext callback) {
		PluginResult result = callback.getLastResult();
		// null means the plug-in has sent nothing yet, for example a payment that never completes.
		return result == null ? null : result.getStatus() + ":" + result.getMessage();
	}
}
