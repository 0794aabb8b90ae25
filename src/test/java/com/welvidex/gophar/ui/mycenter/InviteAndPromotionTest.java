/*
 * Robolectric tests for inviting friends and for promoting other users. The invite test follows
 * the share screen and checks the ShareConfig it was given, then taps WeChat while no client is
 * installed. The promotion test loads the promotion page. The scan helper then triggers a scan
 * through the page's WebViewClient, sets the scanned text in a system property and delivers the
 * scan result back.
 */
package com.welvidex.gophar.ui.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.R;
import com.welvidex.share.ShareConfig;

import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class InviteAndPromotionTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		host.launch();
	}

	@After
	public void tearDown() {
		// The qrcode.text property lives on in the JVM, so it is cleared here to keep a scan text
		// from reaching the next test.
		System.clearProperty("qrcode.text");
		host.stop();
	}

	@Test
	public void inviteSharesTheAppAndTellsWhenWeChatIsMissing() throws Exception {
		Activity invite = host.start(new Intent(host.app(), InviteFriendsActivity.class));
		invite.findViewById(R.id.btnShareToFriend).performClick();
		Activity share = host.follow(invite);
		ShareConfig config = (ShareConfig) share.getIntent().getSerializableExtra("shareConfig");
		assertEquals(invite.getString(R.string.share_content), config.getContent());
		assertTrue(config.getImgUrl().endsWith(".png"));

		// With no WeChat client installed, the share button shows a toast and closes the share
		// screen.
		share.findViewById(R.id.shareToWeixinFriends).performClick();
		host.run(100);
		assertEquals("未安装该客户端应用或该客户端是非官方版本。", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	/** Scans a user's QR card with the scanner stand-in from the promotion page's link. */
	private void scan(Activity promo, WebView page, String phoneNum) throws Exception {
		String url = shadowOf(page).getLastLoadedUrl();
		// Sending the loaded URL with the promotion.qr fragment through the WebViewClient is what
		// starts the scan screen.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url + "#com.welvidex.gophar.promotion.qr");
		System.setProperty("qrcode.text", "http://promo.example/?gophar="
				+ Base64.getUrlEncoder().withoutPadding().encodeToString(phoneNum.getBytes()));
		// The scan screen is followed and its result delivered back to the promotion screen, which
		// then opens a PromotionDialog.
		AppHost.deliver(promo, host.follow(promo));
		host.until(() -> ShadowDialog.getLatestDialog() instanceof PromotionDialog);
	}

	@Test
	public void promotingAScannedUserIsRecordedOnceAndCounted() throws Exception {
		host.login("13800000001", "123456");
		Activity promo = host.start(new Intent(host.app(), UsersPromotionActivity.class));
		WebView page = (WebView) promo.findViewById(R.id.webView);
		host.until(() -> shadowOf(page).getLastLoadedUrl() != null);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/appService/promotion.jsp"));
		WebViewClient client = shadowOf(page).getWebViewClient();
		// onPageFinished is called by hand, after which the activity loads javascript:dio with an
		// argument of 0.
		client.onPageFinished(page, url);
		host.until(() -> "javascript:dio(0)".equals(shadowOf(page).getLastLoadedUrl()));

		scan(promo, page, "13800000006");
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("13800000006推广成功\n感谢您对微问诊的支持"));
		// After one successful promotion the argument passed to dio becomes 1.
		host.until(() -> "javascript:dio(1)".equals(shadowOf(page).getLastLoadedUrl()));

		ShadowDialog.getLatestDialog().dismiss();
		// Scanning the same number a second time brings up the failure dialog, so a user is
		// recorded only once.
		scan(promo, page, "13800000006");
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("13800000006推广失败\n该用户已被推广"));
	}
}
