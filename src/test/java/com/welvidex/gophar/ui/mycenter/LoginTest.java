/*
 * Robolectric tests for signing in and signing out. The first test types credentials into
 * LoginActivity: a wrong password must produce an error toast and leave the screen open, and the
 * right one must finish it with RESULT_OK and store the user in the application's login info. The
 * second logs in through the host, logs out from the information screen and checks that the server
 * client then refuses calls.
 */
package com.welvidex.gophar.ui.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;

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
public class LoginTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		host.launch();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void wrongPasswordIsRefusedThenTheRightOneLogsIn() throws Exception {
		Activity login = host.start(new Intent(host.app(), LoginActivity.class));
		((EditText) login.findViewById(R.id.editAccount)).setText("13800000001");
		((EditText) login.findViewById(R.id.editPassword)).setText("654321");
		login.findViewById(R.id.btn_login).performClick();
		// The check is gated on a toast appearing, because the refusal comes back asynchronously.
		host.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.editPassword)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		host.until(login::isFinishing);
		// The login screen returns RESULT_OK to its caller, and the login info now holds the
		// user's profile.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		MyApplication app = (MyApplication) host.app();
		assertTrue(app.getLoginInfo().isUserLogin());
		assertEquals("张三", app.getLoginInfo().getUserInfo().getNickName());
	}

	@Test
	public void logoutFromInformationEndsTheSession() throws Exception {
		host.login("13800000001", "123456");
		MyApplication app = (MyApplication) host.app();
		Activity info = host.start(new Intent(host.app(), InformationActivity.class));
		assertEquals("张三", ((TextView) info.findViewById(R.id.name_txt)).getText().toString());

		info.findViewById(R.id.img_login_out).performClick();
		// Logging out asks for confirmation; only confirming it finishes the information screen.
		AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		host.until(info::isFinishing);
		assertFalse(app.getLoginInfo().isUserLogin());
		String refusal = null;
		// After logout getUserInfo2 must throw with the not-logged-in message; if nothing is
		// thrown, refusal stays null and the assertion fails.
		try {
			app.getAppClient().getUserInfo2();
		} catch (Exception e) {
			refusal = e.getMessage();
		}
		assertEquals("没有登陆", refusal);
	}
}
