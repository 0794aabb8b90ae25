/*
 * Checks the feedback list of a logged-in user and the form for a new entry. An empty submission
 * is refused with an error on the field, and the form stays open. A filled submission is sent, the
 * form finishes with a toast, and its result passed back to the list makes the new entry appear.
 */
package com.welvidex.gophar.ui.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welvidex.gophar.AppHost;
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
public class FeedbackTest {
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

	@Test
	public void theListShowsRepliesAndANewFeedbackJoinsIt() throws Exception {
		Activity list = host.start(new Intent(host.app(), FeedBackListActivity.class));
		host.until(() -> AppHost.texts(list).contains("希望增加夜间问诊"));
		// A reply is shown as its time and its text on two lines.
		assertTrue(AppHost.texts(list).contains("2026-03-03 09:00\n已在安排，感谢您的建议"));

		AppHost.click(list.getWindow().getDecorView(), "我要反馈");
		Activity feedback = host.follow(list);
		EditText advice = (EditText) feedback.findViewById(R.id.editAdvice);
		// Submitting with the field still empty.
		feedback.findViewById(R.id.header_layout_rightview_container).performClick();
		assertEquals("请输入您的建议或意见", advice.getError().toString());
		assertFalse(feedback.isFinishing());

		advice.setText("希望可以按科室筛选医生");
		feedback.findViewById(R.id.header_layout_rightview_container).performClick();
		// Sending goes through the service, so the test waits for the form to finish instead of
		// checking at once.
		host.until(feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// deliver hands the form's result to the list, which must then show the new text.
		AppHost.deliver(list, feedback);
		host.until(() -> AppHost.texts(list).contains("希望可以按科室筛选医生"));
	}
}
