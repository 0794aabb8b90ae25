package com.welvidex.datainterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvidex.datainterface.gophar.UserInfo2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localservice.AppService;

@RunWith(RobolectricTestRunner.class)
public class GopharClientTest {
	private AppService service;
	private GopharClient client;

	@Before
	public void setUp() throws Exception {
		service = new AppService(0, new File("stubs/service-data.json")).start();
		client = new GopharClient("127.0.0.1", service.getPort(), RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/** Sends a check code and reads it from the SMS that the service prints. */
	private String receiveCheckCode(String phoneNum, int type) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			client.sendCheckCode(phoneNum, type);
		} finally {
			System.setOut(out);
		}
		Matcher m = Pattern.compile(phoneNum + ": 验证码 (\\d{6})").matcher(sms.toString("UTF-8"));
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void deviceLoginAnswersAToken() throws Exception {
		String token = client.saveMobileImeiInfoAndLogin("860000000000001", "2.4.6", "test");
		assertFalse(token.isEmpty());
		client.setToken(token);
		assertTrue(client.getServerAddress().size() > 0);
	}

	@Test
	public void registerThenLoginThenUserInfo() throws Exception {
		String phone = "13900000002";
		assertEquals(GopharClient.ACCOUNT_STATUS_NOT_EXIST, client.checkUserAccount(phone));
		client.userReg("860000000000002", phone, receiveCheckCode(phone, 1), "secret", 116.4, 39.9);
		assertEquals(GopharClient.ACCOUNT_STATUS_EXIST, client.checkUserAccount(phone));

		client.setToken(client.userLogin(phone, "secret", "2.4.6"));
		client.submitUserInfo(0, "小李");
		UserInfo2 info = client.getUserInfo2();
		assertEquals(phone, info.getPhone());
		assertEquals("小李", info.getNickName());
	}

	@Test
	public void accountRefusals() throws Exception {
		String phone = "13900000003";
		String code = receiveCheckCode(phone, 1);
		String wrong = code.equals("000000") ? "111111" : "000000";
		assertRefused(GopharClientException.NO_CODE, () -> client.userReg("", phone, wrong, "pw", 0, 0));
		assertRefused(GopharClientException.WRONG_PASS, () -> client.userLogin("13800000001", "bad", "1"));
		assertRefused(GopharClientException.PHONE_NUM_EXIST, () -> client.sendCheckCode("13800000001", 1));
		client.userReg("", phone, code, "pw", 0, 0);
		assertRefused(GopharClientException.NO_CODE, () -> client.resetPassword(phone, code, "pw2"));
	}

	@Test
	public void staleTokenReachesListener() throws Exception {
		final int[] calls = {0};
		client.setOnInvalidTokenListener(() -> calls[0]++);
		client.setToken(client.userLogin("13800000001", "123456", "1"));
		client.logout();
		assertRefused(GopharClientException.NO_LOGIN, () -> client.getUserInfo2());
		assertEquals(1, calls[0]);
	}

	private interface Call {
		void run() throws Exception;
	}

	private static void assertRefused(int code, Call call) throws Exception {
		try {
			call.run();
			fail("expected refusal " + code);
		} catch (GopharClientException e) {
			assertEquals(code, e.getError());
		}
	}
}
