/*
 * Robolectric tests of the home ad's share flow: each test starts the app host, opens AdsActivity
 * with the first home ad and sharing turned on, taps the header's right-hand button, then starts
 * the share panel that tap asked for. The first test checks that the panel carries the ad's
 * content and image URLs. It then taps QQ and Weibo in turn and expects exactly one new no-client
 * toast and a finishing panel for each. The second sets the wechat.installed property, taps WeChat
 * Moments and expects a cancel toast. setUp and tearDown give every test its own started and
 * stopped AppHost.
 */
package com.welvidex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welvidex.datainterface.gophar.Advertising;
import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.main.AdsActivity;
import com.welvidex.gophar.wxapi.WXEntryActivity;
import com.welvidex.share.sinaWeibo.WBResposeActivity;
import com.welvidex.share.sinaWeibo.WBShareResponseActivity;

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
public class ShareActivityTest {
	/**
	 * Toast text each QQ or Weibo attempt in the first test must show last.
	 */
	private static final String NO_CLIENT = "未安装该客户端应用或该客户端是非官方版本。";
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Opens the home ad with sharing on and taps its share button: the share panel it asks for. */
	private Intent sharePanel() throws Exception {
		host.launch();
		Advertising ad = ((MyApplication) host.app()).getAppClient().getHomeAdvertising(1).get(0);
		Activity ads = host.start(new Intent(host.app(), AdsActivity.class).putExtra("home_ads", ad).putExtra("show_share", true));
		ads.findViewById(R.id.header_layout_rightview_container).performClick();
		return shadowOf(ads).getNextStartedActivity();
	}

	@Test
	public void anAdSharedToQQAndWeiboFindsNoClient() throws Exception {
		Intent panel = sharePanel();
		// The same first ad of page 1 that sharePanel opened, so its URLs can be compared with the
		// panel's config.
		Advertising ad = ((MyApplication) host.app()).getAppClient().getHomeAdvertising(1).get(0);
		ShareConfig config = (ShareConfig) panel.getSerializableExtra("shareConfig");
		assertEquals(ad.getContentUrl(), config.getTargetUrl());
		assertEquals(ad.getImgUrl(), config.getImgUrl());

		for (int button : new int[] {R.id.shareToQQFriends, R.id.shareToSina}) {
			// A new panel for each button, because the previous one is finishing after its share
			// attempt.
			Activity share = host.start(panel);
			// Counted just before the click, so the check below shows this click added exactly one
			// toast, whatever earlier iterations showed.
			int toasts = ShadowToast.shownToastCount();
			share.findViewById(button).performClick();
			Activity weibo = host.follow(share);
			// Only the Weibo button has to lead to WBResposeActivity; for QQ the condition holds
			// whatever follow returned.
			assertTrue(button != R.id.shareToSina || weibo instanceof WBResposeActivity);
			host.run(100);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(NO_CLIENT, ShadowToast.getTextOfLatestToast());
			assertTrue(share.isFinishing());
		}

		// the Weibo client asking the app for what to share: the stand-in brings no request
		Activity asked = host.start(new Intent(host.app(), WBShareResponseActivity.class));
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		asked.findViewById(R.id.share_to_btn).performClick();
		assertTrue(asked.isFinishing());
	}

	@Test
	public void aWeChatShareReachesTheScreensShareResult() throws Exception {
		// Set before the panel starts and cleared in finally, so later tests in the same JVM do
		// not see WeChat as installed.
		System.setProperty("wechat.installed", "true");
		try {
			Activity share = host.start(sharePanel());
			share.findViewById(R.id.shareToWeixinMoments).performClick();
			assertTrue(host.follow(share) instanceof WXEntryActivity);
			host.run(100);
			assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
			assertTrue(share.isFinishing());
		} finally {
			System.clearProperty("wechat.installed");
		}
	}
}
