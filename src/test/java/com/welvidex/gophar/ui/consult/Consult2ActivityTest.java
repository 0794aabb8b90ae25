/*
 * Drives one complete quick consult on a 360×640 dp screen. The consult is opened from the simple
 * consult screen, and the test checks the waiting state, the running call with its timer and
 * video, mute, a prescription picture sent from the album, the hand-off to the drug purchase and
 * evaluation screens, and the entry in the consult history. setUp gives the app a logged-in user,
 * a front camera and two dispatch system properties that feed the online doctor and the
 * recommendation. tearDown clears those properties and destroys the service the test started.
 */
package com.welvidex.gophar.ui.consult;

import static com.welvidex.gophar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.welvidex.datainterface.gophar.DoctorDetail;
import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.R;
import com.welvidex.gophar.service.ConsultService;
import com.welvidex.gophar.ui.mycenter.ConsultHistoryActivity;
import com.welvidex.gophar.ui.mycenter.RecommendActivity;
import com.welvidex.gophar.ui.order.DrugToBuyActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp")
public class Consult2ActivityTest {
	/**
	 * Shared harness that starts the app, runs it and moves between its screens; each test gets a
	 * fresh one from setUp.
	 */
	private AppHost host;
	/**
	 * Left null until the test creates the consult service, so tearDown only destroys a service
	 * that exists.
	 */
	private ConsultService service;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		host.launch();
		host.login("13800000001", "123456");
		// A front-facing camera is registered with ShadowCamera, so the consult screen finds a
		// camera when the call turns to video.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		System.setProperty("dispatch.online", "p2001");
		// Two lines, one for the pharmacy and one for the drug. The 2 and 15.5 in the drug line
		// reappear below as "(x2)" and as the total 31.00 = 2 × 15.5.
		System.setProperty("dispatch.recommend", "11|同仁堂药店|39.91|116.41|王府井大街1号|1|1\n"
				+ "501|硝苯地平缓释片|10mg*30片|华北制药|2|15.5||0||国药准字H00000001");
	}

	@After
	public void tearDown() {
		// System properties live for the whole JVM, so they are cleared here or they would leak
		// into later tests.
		System.clearProperty("dispatch.online");
		System.clearProperty("dispatch.recommend");
		if (service != null) {
			service.onDestroy();
		}
		host.stop();
	}

	@Test
	public void quickConsultTalksTakesPicturesAndDrugsAndIsRecorded() throws Exception {
		// hasNewData is static and outlives a test, so it is reset first; otherwise the later
		// assertTrue could pass on a value left by an earlier test.
		RecommendActivity.hasNewData = false;
		// as HomeFragment opens it
		Activity simple = host.start(new Intent(host.app(), SimpleConsultActivity.class));
		simple.findViewById(R.id.radio_1).performClick();
		AppHost.click(simple.getWindow().getDecorView(), "开始咨询");
		// Robolectric only records a startService call, so the recorded intent is taken and the
		// service is created by hand through the harness.
		service = (ConsultService) host.startService(shadowOf(host.app()).getNextStartedService());
		Activity consult = host.follow(simple);
		// After 500 the call is still waiting; after 2500 more the title has turned into an mm:ss
		// timer.
		host.run(500);
		assertEquals("等待接听", text(consult, R.id.txtTitle));
		assertEquals("陈静", text(consult, R.id.txtName));

		host.run(2500);
		assertTrue(text(consult, R.id.txtTitle).matches("\\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, consult.findViewById(R.id.frameVideo).getVisibility());
		assertTrue(((CheckBox) consult.findViewById(R.id.btnVideo)).isChecked());
		assertEquals("\t硝苯地平缓释片(x2)", text(consult, R.id.txtRecommend));
		assertTrue(RecommendActivity.hasNewData);
		consult.findViewById(R.id.btnMute).performClick();
		assertEquals("启动静音", ShadowToast.getTextOfLatestToast());
		assertTrue(service.isMute());

		// a picture of the phone's album
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "picture.png");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		host.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		consult.findViewById(R.id.btnPrescription).performClick();
		// The request intent is kept before following, because receiveResult further down must be
		// given the same intent the consult screen started.
		Intent pick = shadowOf(consult).peekNextStartedActivityForResult().intent;
		Activity album = host.follow(consult);
		GridView grid = (GridView) album.findViewById(R.id.gridView);
		// The album fills its grid asynchronously, so the test waits until a cell exists before
		// tapping it.
		host.until(() -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The button's caption counts the selection, one picked out of a limit of nine.
		AppHost.click(album.getWindow().getDecorView(), "完成(1/9)");
		// Robolectric does not pass an activity result back by itself, so the album's result code
		// and intent are handed to the consult screen here.
		shadowOf(consult).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		host.run(1000);
		assertEquals("上传处方完成", ShadowToast.getTextOfLatestToast());

		AppHost.click(consult.getWindow().getDecorView(), "结束");
		host.run(500);
		Activity drugs = host.follow(consult);
		assertEquals(DrugToBuyActivity.class, drugs.getClass());
		assertTrue(AppHost.texts(drugs).containsAll(Arrays.asList("配送药店：同仁堂药店", "硝苯地平缓释片", "合计：￥31.00")));
		// The drug screen is followed first; the next started intent after it is the evaluation
		// screen, which carries the doctor card as a serializable extra.
		Intent evaluate = shadowOf(consult).getNextStartedActivity();
		assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
		assertEquals("陈静", ((DoctorDetail) evaluate.getSerializableExtra(EvaluateActivity.KEY_PHARMACISTCARD)).getName());

		// as MyCenterFragment opens the history
		Activity history = host.start(new Intent(host.app(), ConsultHistoryActivity.class));
		host.run(1000);
		// The history row's time begins with today's date in yyyy-MM-dd form, built from the local
		// clock.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals("陈静", text(history, R.id.txtPharName));
		assertTrue(text(history, R.id.txtTime).startsWith(today));
	}
}
