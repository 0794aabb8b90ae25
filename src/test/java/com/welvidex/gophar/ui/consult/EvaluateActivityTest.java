/*
 * Covers the two evaluation screens. The post-consult screen shows the service length and the
 * doctor, and it submits a rating and a comment. It then offers a share whose link carries the
 * consult id and whose picture is a non-empty file, and the comment shows up among the doctor's
 * comments through the client. The record evaluation screen from the personal center submits a
 * comment for a stored consult and closes. setUp logs a user in with a fresh harness, and tearDown
 * stops it.
 */
package com.welvidex.gophar.ui.consult;

import static com.welvidex.gophar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.order.AddOrderData;
import com.welvidex.share.ShareActivity;
import com.welvidex.share.ShareConfig;

import java.io.File;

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
public class EvaluateActivityTest {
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
	public void gradesTheConsultAndSharesIt() throws Exception {
		// the consult the doctor took (ConsultService keeps its id) and its end, as Consult2Activity opens it
		AddOrderData.getInstance().setConsId("2");
		// The consult length is given in milliseconds: 125500 ms is 125 s, which is 2 min 5 s, so
		// the screen shows 02分05秒 and drops the remaining 500 ms.
		Activity evaluate = host.start(new Intent(host.app(), EvaluateActivity.class).putExtra(EvaluateActivity.KEY_TIMELONG, 125500L)
				.putExtra(EvaluateActivity.KEY_PHARMACISTCARD, ((MyApplication) host.app()).getAppClient().getDoctorDetail("d1001")));
		assertEquals("服务时长：02分05秒", text(evaluate, R.id.txtTimeLong));
		assertEquals("李明", text(evaluate, R.id.txtPharmName));
		((RatingBar) evaluate.findViewById(R.id.ratingBarForCons)).setRating(4);
		((EditText) evaluate.findViewById(R.id.editComment)).setText("讲解清楚");
		// Submitting the rating set above and the comment hides the submit button, so the same
		// evaluation cannot be sent twice from this screen.
		evaluate.findViewById(R.id.btnUpdateComment).performClick();
		host.run(1000);
		assertEquals("评价提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, evaluate.findViewById(R.id.btnUpdateComment).getVisibility());

		// The header's right-hand view is the share action, which starts ShareActivity with a
		// ShareConfig extra.
		evaluate.findViewById(R.id.header_layout_rightview_container).performClick();
		Intent share = shadowOf(evaluate).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		ShareConfig config = (ShareConfig) share.getSerializableExtra("shareConfig");
		// busiId=2 is the consult id placed in AddOrderData at the start of the test.
		assertTrue(config.getTargetUrl().endsWith("/appService/share/consult.jsp?busiId=2"));
		// The share picture is a file written on the device, and the assertion needs it to hold
		// some bytes.
		assertTrue(new File(config.getImgUrl()).length() > 0);

		// the doctor's page now carries the evaluation
		assertEquals("讲解清楚", ((MyApplication) host.app()).getAppClient().searchDoctorComment("d1001", 0, 5).get(0).getContent());
	}

	@Test
	public void aConsultRecordIsEvaluated() throws Exception {
		// as ConsultDetailActivity opens it for its record
		Activity evaluate = host.start(new Intent(host.app(), com.welvidex.gophar.ui.mycenter.EvaluateActivity.class).putExtra("consult_id", 2L));
		((EditText) evaluate.findViewById(R.id.edit_evaluate)).setText("很有帮助");
		evaluate.findViewById(R.id.header_layout_rightview_container).performClick();
		host.run(1000);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(evaluate.isFinishing());
	}
}
