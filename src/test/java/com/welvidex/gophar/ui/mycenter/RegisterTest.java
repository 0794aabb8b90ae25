/*
 * Robolectric tests for registering and resetting the password, in both the newer screens and the
 * older two-step ones. checkCode types a phone number, asks for an SMS code and, once the
 * countdown is visible, types in the code the local service sent to that number. Each flow ends by
 * checking the login info or by logging in with the new password through AppClient.
 */
package com.welvidex.gophar.ui.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RegisterTest {
	private AppHost host;
	private MyApplication app;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		host.launch();
		app = (MyApplication) host.app();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Throws ClassCastException if the id is not an EditText.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Asks for the SMS code on the screen and types the one the phone received. */
	private void checkCode(Activity screen, String phoneNum) throws Exception {
		type(screen, R.id.editPhoneNum, phoneNum);
		screen.findViewById(R.id.btn_check_code).performClick();
		host.until(() -> screen.findViewById(R.id.txt_time_count).getVisibility() == View.VISIBLE);
		type(screen, R.id.edit_check_code, host.service.sms(phoneNum));
	}

	@Test
	public void registerFromLoginWithTheSmsCodeLogsTheNewUserIn() throws Exception {
		Activity login = host.start(new Intent(app, LoginActivity.class));
		login.findViewById(R.id.btnRegister).performClick();
		Activity register = host.follow(login);
		assertTrue(AppHost.texts(register).contains("用户注册"));

		register.findViewById(R.id.txtUserAgreement).performClick();
		Activity agreement = host.follow(register);
		assertTrue(((TextView) agreement.findViewById(R.id.user_agreement_view)).getText().length() > 0);

		// An already registered number is refused with a toast before any code is sent.
		type(register, R.id.editPhoneNum, "13800000001");
		register.findViewById(R.id.btn_check_code).performClick();
		host.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该手机号码已注册", ShadowToast.getTextOfLatestToast());

		checkCode(register, "13900000011");
		type(register, R.id.edit_pwd, "abc123");
		register.findViewById(R.id.btn_commit).performClick();
		host.until(register::isFinishing);
		// The register screen's result is delivered to the login screen, which must finish too and
		// leave the new user logged in.
		AppHost.deliver(login, register);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(app.getLoginInfo().isUserLogin());
		assertEquals("13900000011", app.getLoginInfo().getUserInfo().getPhone());
	}

	@Test
	public void resetPasswordFromLoginLogsInWithTheNewPassword() throws Exception {
		Activity login = host.start(new Intent(app, LoginActivity.class));
		login.findViewById(R.id.reset_password).performClick();
		Activity reset = host.follow(login);
		assertTrue(AppHost.texts(reset).contains("重置密码"));

		checkCode(reset, "13800000001");
		type(reset, R.id.edit_pwd, "newpass1");
		reset.findViewById(R.id.btn_commit).performClick();
		host.until(reset::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
		assertEquals("张三", app.getLoginInfo().getUserInfo().getNickName());
		// Logging in with the new password is the final check, and any exception fails the test.
		app.getAppClient().userLogin("13800000001", "newpass1", "2.4.6.1020");
	}

	@Test
	public void theOlderFlowResetsAndRegistersWhenStartedByIntent() throws Exception {
		Activity reset = host.start(new Intent(app, ResetPasswordActivity.class));
		type(reset, R.id.editPhoneNum, "13800000001");
		reset.findViewById(R.id.btnResetNextStep).performClick();
		// The check is gated on the older reset screen starting its code screen, which happens
		// asynchronously.
		host.until(() -> shadowOf(reset).peekNextStartedActivity() != null);
		Activity code = host.follow(reset);
		assertTrue(AppHost.texts(code).contains("请输入13800000001收到的短信验证码"));
		type(code, R.id.phoneIcode, host.service.sms("13800000001"));
		type(code, R.id.password, "older1");
		type(code, R.id.confirmPassword, "older1");
		code.findViewById(R.id.btnRet).performClick();
		host.until(code::isFinishing);
		AppHost.deliver(reset, code);
		assertTrue(reset.isFinishing());
		app.getAppClient().userLogin("13800000001", "older1", "2.4.6.1020");

		// The older register screen expects a code to have been sent already, so one is requested
		// directly; without it, host.service.sms has nothing to return.
		app.getAppClient().sendCheckCode("13900000012", 1);
		Activity regist = host.start(new Intent(app, RegistCheckCodeActivity.class).putExtra("phoneNum", "13900000012"));
		type(regist, R.id.phoneIcode, host.service.sms("13900000012"));
		type(regist, R.id.password, "older2");
		type(regist, R.id.checkPassword, "older2");
		regist.findViewById(R.id.btnReg).performClick();
		host.until(regist::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
		// A successful older registration leaves the new phone number as the account in the login
		// info.
		assertEquals("13900000012", app.getLoginInfo().getAccount());
	}
}
