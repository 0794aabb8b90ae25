/*
 * Tests the About screen and the screens reached from it. These are the update check through
 * UpdateService down to the install intent, the network settings opened by four taps on the logo,
 * the contact, follow and sound test screens, and the test upload that stores a file on the
 * service. setUp launches the app and opens About for every test, with no login. Because the
 * service is driven by hand through ServiceController, each start command can be given the intent
 * that was recorded for it.
 */
package com.welvidex.gophar.ui.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.NetConfig;
import com.welvidex.gophar.service.UpdateService;
import com.welvidex.gophar.ui.IndexActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AboutTest {
	private AppHost host;
	/**
	 * The host's application, cast once for the app-specific calls.
	 */
	private MyApplication app;
	/**
	 * About screen opened in setUp and shared by each test here.
	 */
	private Activity about;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		host.launch();
		app = (MyApplication) host.app();
		about = host.start(new Intent(app, AboutActivity.class));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void theUpdateCheckOffersTheServicesNewerVersionAndDownloadsIt() throws Exception {
		// The version text shown must be 2.4.6.1020, older than the 2.4.7.1101 that the service
		// offers.
		assertTrue(AppHost.texts(about).contains("版本:2.4.6.1020 -gophar"));
		about.findViewById(R.id.txt_update).performClick();
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), check.getComponent().getClassName());
		// Robolectric does not run started services on its own, so the service is built from the
		// recorded intent and given start id 1.
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);
		// The wait ends when the service has started an activity, the update dialog, which is then
		// started here.
		host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity dialog = host.start(shadowOf(app).getNextStartedActivity());
		assertTrue(AppHost.texts(dialog).containsAll(Arrays.asList("最新版本:v2.4.7.1101", "版本特性:\n修复已知问题", "取  消")));

		// btn_right accepts the update, so the dialog finishes. The service then gets the new
		// intent with start id 2 and must end by starting the install screen.
		dialog.findViewById(R.id.btn_right).performClick();
		assertTrue(dialog.isFinishing());
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Android checks the intent as it leaves the app: an app that targets API 24 or later may hand on no file:// address
		StrictMode.enableDeathOnFileUriExposure();
		try {
			install.prepareToLeaveProcess(app);
		} finally {
			StrictMode.disableDeathOnFileUriExposure();
		}
		// Without FLAG_GRANT_READ_URI_PERMISSION the receiving installer could not read the
		// content URI.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		InputStream apk = app.getContentResolver().openInputStream(install.getData());
		// Read through the content resolver, the file must hold exactly the bytes that the service
		// served for the new version.
		assertEquals("package 2.4.7.1101", new String(apk.readAllBytes(), "UTF-8"));
	}

	@Test
	public void fourQuickTapsOnTheLogoOpenTheNetworkSettingsWhichSaveTheAddressAndRestart() throws Exception {
		// The logo has no id that the test uses, so it is taken as the first child of the version
		// text's parent.
		View logo = ((ViewGroup) about.findViewById(R.id.txtVersion).getParent()).getChildAt(0);
		for (int i = 0; i < 4; i++) {
			logo.performClick();
		}
		// Four clicks in a row open the settings screen, which is followed from About.
		Activity config = host.follow(about);
		EditText addr = (EditText) config.findViewById(R.id.editServiceAddr);
		EditText port = (EditText) config.findViewById(R.id.editServicePort);
		// The fields start with the address and port in use, those of the local test service.
		assertEquals("127.0.0.1", addr.getText().toString());
		assertEquals(String.valueOf(host.service.getPort()), port.getText().toString());
		addr.setText("localhost");
		port.setText("8099");
		config.findViewById(R.id.header_layout_rightview_container).performClick();
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		// A fresh NetConfig reads the saved values, which shows they were stored and not only held
		// in the screen. The port comes back as an Integer, 8099.
		NetConfig saved = new NetConfig(app);
		assertEquals("localhost", saved.getServiceAddr());
		assertEquals(8099, saved.getServicePort().intValue());
		// Saving restarts the app from IndexActivity.
		assertEquals(IndexActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theContactFollowAndTestScreensOpenFromAbout() throws Exception {
		about.findViewById(R.id.txt_contact).performClick();
		assertTrue(AppHost.texts(host.follow(about)).contains("联系我们"));

		about.findViewById(R.id.txt_focus).performClick();
		Activity follow = host.follow(about);
		follow.findViewById(R.id.wxFocus).performClick();
		// The follow button copies the account name to the clipboard.
		assertEquals("ExampleAccount", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every media source reports a 1000 ms length. Each player created is collected, so the
		// first one's state can be checked after Play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Activity test = host.start(new Intent(about, TestActivity.class));
		test.findViewById(R.id.btnPlay).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void theTestUploadSendsItsFileToTheService() throws Exception {
		byte[] content = "test picture".getBytes("UTF-8");
		// The file is written to external storage before the upload screen starts, and its content
		// is compared on the service side.
		Files.write(new File(Environment.getExternalStorageDirectory(), "temp_photo-1.jpg").toPath(), content);
		Activity upload = host.start(new Intent(app, TestUploadActivity.class));
		AppHost.click(upload.getWindow().getDecorView(), "上传测试文件");
		// host.stored is the folder where the test service keeps uploads. The wait ends when
		// exactly one file is there, and that file must end in .jpg and hold the same text.
		File stored = host.stored;
		host.until(() -> stored.list().length == 1);
		assertTrue(stored.listFiles()[0].getName().endsWith(".jpg"));
		assertEquals("test picture", new String(Files.readAllBytes(stored.listFiles()[0].toPath()), "UTF-8"));
	}
}
