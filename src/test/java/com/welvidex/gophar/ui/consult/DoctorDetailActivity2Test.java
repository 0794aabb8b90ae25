/*
 * Covers the doctor detail screen on a 360×640 dp screen through three paths. In the first, it is
 * opened from the doctor list to follow a doctor and to start a free consult with that doctor
 * while the doctor is offline. In the second, a free signing is made once and then refused, and
 * the change-doctor screen is offered. The third is the older detail screen with its comment tab.
 * tearDown clears the offline property and destroys a consult service if one was started.
 */
package com.welvidex.gophar.ui.consult;

import static com.welvidex.gophar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import com.welvidex.datainterface.gophar.DoctorComment;
import com.welvidex.datainterface.gophar.DoctorDetail;
import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.R;
import com.welvidex.gophar.service.ConsultService;
import com.welvidex.gophar.ui.mydoctor.ChangeDoctorActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp")
public class DoctorDetailActivity2Test {
	private AppHost host;
	/**
	 * Set only by the consult path of the first test, so the other tests leave it null and
	 * tearDown skips it.
	 */
	private Service service;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		host.launch();
		host.login("13800000001", "123456");
	}

	@After
	public void tearDown() {
		System.clearProperty("dispatch.offline");
		if (service != null) {
			service.onDestroy();
		}
		host.stop();
	}

	@Test
	public void showsDoctorFollowsAndConsultsWithIt() throws Exception {
		Activity list = host.start(new Intent(host.app(), ConsultDoctorActivity.class));
		host.run(2000);
		ListView rows = (ListView) list.findViewById(R.id.doctorlist);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// The intent is kept for two later uses: handing the detail's result back to the list, and
		// opening the same detail again.
		Intent open = shadowOf(list).peekNextStartedActivity();
		Activity detail = host.follow(list);
		host.run(2000);
		assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("李明", "主任医师", "心内科", "市第一人民医院", "关注我", "免费咨询")));
		ListView comments = (ListView) detail.findViewById(R.id.detailList);
		assertEquals("　　高血压、冠心病的诊治。", text(comments.getChildAt(0), R.id.txtDoctorSkill));
		// Three entries in the detail list; the first row holds the doctor's skills, and position
		// 1 is the first comment.
		assertEquals(3, comments.getCount());
		assertEquals("讲解很耐心。", ((DoctorComment) comments.getItemAtPosition(1)).getContent());

		detail.findViewById(R.id.btnFocus).performClick();
		host.run(1000);
		assertEquals("已关注", text(comments.getChildAt(0), R.id.btnFocus));
		assertEquals("1", text(comments.getChildAt(0), R.id.txtFocus));
		detail.finish();
		// The detail's result is handed to the list by hand, and the list row's focus count then
		// shows the follow that was just made.
		shadowOf(list).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		host.run(100);
		assertEquals("1", text(rows.getChildAt(0), R.id.txtFocusNum));

		// a consult with this doctor, who is not online now
		System.setProperty("dispatch.offline", "d1001");
		detail = host.start(open);
		host.run(1000);
		AppHost.click(detail.getWindow().getDecorView(), "免费咨询");
		Intent consult = shadowOf(host.app()).getNextStartedService();
		// The consult service is asked for the doctor whose account is shown, and the harness then
		// creates it.
		assertEquals("d1001", consult.getStringExtra(ConsultService.KEY_ACCOUNT));
		service = host.startService(consult);
		Activity talk = host.follow(detail);
		host.run(2000);
		assertEquals("医生不在线", text(talk, R.id.txtTitle));
	}

	@Test
	public void signsFreeDoctorOnceAndOffersChange() throws Exception {
		// as DoctorListActivity opens it for a free signing
		Intent intent = new Intent(host.app(), DoctorDetailActivity2.class).putExtra("account", "d1001").putExtra("type", 1)
				.putExtra("FREE", true).putExtra(DoctorDetailActivity2.KEY_ROOTI_ID, "bd01").putExtra("detail_sourse", 1);
		// The same signing intent runs twice. The first signing succeeds and stays recorded, so
		// the second one is refused with a dialog.
		for (int i = 0; i < 2; i++) {
			Activity detail = host.start(intent);
			host.run(1000);
			AppHost.click(detail.getWindow().getDecorView(), "免费签约");
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			host.run(1000);
			if (i == 0) {
				// A successful signing closes the detail with RESULT_OK and a toast.
				assertTrue(detail.isFinishing());
				assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
				assertEquals("签约成功!", ShadowToast.getTextOfLatestToast());
			} else {
				assertEquals("无法重复签约私人医生", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
			}
		}

		// The same doctor opened with detail_sourse 2 offers a change button, which passes the
		// current doctor's details on to ChangeDoctorActivity.
		Activity change = host.start(new Intent(intent).putExtra("detail_sourse", 2));
		host.run(1000);
		AppHost.click(change.getWindow().getDecorView(), "更换");
		Intent next = shadowOf(change).getNextStartedActivity();
		assertEquals(ChangeDoctorActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("李明", ((DoctorDetail) next.getSerializableExtra("DOCTOR_DETAIL")).getName());
	}

	@Test
	public void olderDetailScreenShowsDoctorAndComments() throws Exception {
		Activity detail = host.start(new Intent(host.app(), DoctorDetailActivity.class).putExtra("account", "d1001").putExtra("type", 1));
		host.run(1000);
		assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("医生详情", "李明", "126次咨询服务", "医生简介", "简介", "擅长")));
		// Robolectric's TabHost keeps the tabs without their indicator views: the tab is chosen as its click does
		((TabHost) detail.findViewById(R.id.tabhost)).setCurrentTab(1);
		host.run(1000);
		// The comment count shows "2", yet the evaluation list holds 3 entries; both values are
		// asserted as they stand.
		assertEquals("2", text(detail, R.id.txtCommentCount));
		assertEquals(3, ((ListView) detail.findViewById(R.id.evaluationList)).getCount());
	}
}
