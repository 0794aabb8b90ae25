/*
 * Runs GopharClient against a local AppService on loopback, started on port 0 from a JSON data
 * file before each test and stopped after it. The test logs in, logs out, then checks that the
 * next call fails with NO_LOGIN and reaches the invalid-token listener once.
 */
package com.welvidex.datainterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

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

	@Test
	public void staleTokenReachesListener() throws Exception {
		// A one-element array lets the lambda count calls, because captured locals must be
		// effectively final.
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

	/**
	 * Passes only when the call throws GopharClientException with this code; a normal return
	 * reaches fail, and other exceptions propagate.
	 */
	private static void assertRefused(int code, Call call) throws Exception {
		try {
			call.run();
			fail("expected refusal " + code);
		} catch (GopharClientException e) {
			assertEquals(code, e.getError());
		}
	}
}
