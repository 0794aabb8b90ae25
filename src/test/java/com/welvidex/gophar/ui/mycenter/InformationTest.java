/*
 * Robolectric tests for the user information screens: changing the avatar, editing the nickname,
 * the birthday and height editors, the number picker, and the QR card. Each test starts an
 * AppHost, logs in the same account in setUp and stops the host in tearDown. They drive the real
 * activities and then check both the views and the server side, read back through the
 * application's AppClient. The avatar test plays the album and crop apps itself by answering the
 * activity-for-result requests in order, pick first and crop second.
 */
package com.welvidex.gophar.ui.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.health.NumberPickerActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode gives bitmaps real pixel data, which both the JPEG written for the crop and
 * the pixel read of the QR bitmap depend on.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InformationTest {
	private AppHost host;
	private MyApplication app;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		host.launch();
		// Every test here starts logged in, so the screens show the account's stored profile.
		host.login("13800000001", "123456");
		app = (MyApplication) host.app();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void aPictureFromTheAlbumIsUploadedAndShownAsTheAvatar() throws Exception {
		// The information screen is opened only once the net config reports an address for index
		// 6.
		host.until(() -> app.getNetConfig().getServerAddresse(6) != null);
		Activity info = host.start(new Intent(app, InformationActivity.class));
		info.findViewById(R.id.head_layout).performClick();
		// Tapping the avatar row opens a chooser dialog, and choosing the album option must start
		// a pick request for a result.
		AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = new File(app.getCacheDir(), "album.jpg");
		// Only the Uri of the picked file is returned, so the file need not exist; the next
		// request must pass this same Uri on as its data.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(picture), crop.intent.getData());
		// The crop request names its output file in EXTRA_OUTPUT, and the test writes a 250×250
		// JPEG there itself before answering.
		Uri cropped = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		Bitmap square = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(cropped.getPath());
		square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The crop result carries no data intent, so the screen has to read the image from the
		// output path it chose.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);

		// The avatar URL starts with http only after the upload finishes; the server's copy must
		// then match the local one.
		host.until(() -> app.getLoginInfo().getUserInfo().getAvatarUrl().startsWith("http"));
		String url = app.getLoginInfo().getUserInfo().getAvatarUrl();
		assertEquals(url, app.getAppClient().getUserInfo2().getAvatarUrl());
		ImageView head = (ImageView) info.findViewById(R.id.img_head);
		// A bitmap width of 250 shows that the view loaded the cropped square and not some other
		// image.
		host.until(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 250);
	}

	@Test
	public void theNicknameIsEditedOnItsScreenAndShownBack() throws Exception {
		Activity info = host.start(new Intent(app, InformationActivity.class));
		info.findViewById(R.id.name_layout).performClick();
		// host.follow returns the edit screen that the information screen started.
		Activity edit = host.follow(info);
		EditText nickname = (EditText) edit.findViewById(R.id.editNickname);
		assertEquals("张三", nickname.getText().toString());
		// A one-character nickname is refused: the field gets an error and the screen stays open.
		nickname.setText("张");
		edit.findViewById(R.id.header_layout_rightview_container).performClick();
		assertEquals("昵称由2-20个任意字符组成", nickname.getError().toString());

		nickname.setText("小张");
		edit.findViewById(R.id.header_layout_rightview_container).performClick();
		host.until(edit::isFinishing);
		// The finished edit screen's result is passed back to the information screen, which must
		// then show the new name.
		AppHost.deliver(info, edit);
		assertEquals("小张", ((TextView) info.findViewById(R.id.name_txt)).getText().toString());
		assertEquals("小张", app.getAppClient().getUserInfo2().getNickName());
	}

	@Test
	public void theBirthdayPickerAndTheHeightRulerSubmitTheirValues() throws Exception {
		// Both editors take this base intent, and each copies it so that only its own type extra
		// differs.
		Intent intent = new Intent(app, InformationEditActivity.class).putExtra("USER_INFO", app.getLoginInfo().getUserInfo());
		Activity birthday = host.start(new Intent(intent).putExtra("type", InformationEditActivity.AGE));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(1980, picker.getDatePicker().getYear());
		// DatePickerDialog months are zero-based, so month 0 is shown as 01 in the field.
		picker.updateDate(1981, 0, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// host.run(100) lets the work posted by the dialog's button run before the field is read.
		host.run(100);
		assertEquals("1981-01-09", ((EditText) birthday.findViewById(R.id.edit_age)).getText().toString());
		birthday.findViewById(R.id.header_layout_rightview_container).performClick();
		host.until(birthday::isFinishing);
		assertEquals("1981-01-09", app.getAppClient().getUserInfo2().getBirthday());

		Activity height = host.start(new Intent(intent).putExtra("type", InformationEditActivity.HEIGHT));
		// Confirming the height ruler without moving it still finishes with RESULT_OK.
		assertEquals("172", ((TextView) height.findViewById(R.id.textView1)).getText().toString());
		height.findViewById(R.id.header_layout_rightview_container).performClick();
		host.until(height::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(height).getResultCode());
	}

	@Test
	public void theNumberPickerAnswersTheDigitsItShows() throws Exception {
		// The picker receives its value in number_picker_value2 and must return it under
		// number_picker_value; OK finishes the screen right away, with no waiting.
		Activity picker = host.start(new Intent(app, NumberPickerActivity.class)
				.putExtra("number_picker", 1017).putExtra("number_picker_value2", 68));
		picker.findViewById(R.id.btnOk).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(68, shadowOf(picker).getResultIntent().getIntExtra("number_picker_value", -1));
	}

	@Test
	public void theQrCardShowsTheUsersAccountAsACode() throws Exception {
		Activity info = host.start(new Intent(app, InformationActivity.class));
		info.findViewById(R.id.qr_layout).performClick();
		Activity card = host.follow(info);
		assertTrue(AppHost.texts(card).containsAll(Arrays.asList("张三", "13800000001")));
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
		// The pixels are copied row by row with a stride equal to the width, which is the layout
		// RGBLuminanceSource expects.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		// The code must hold the account, URL-safe Base64 without padding, appended to a fixed
		// URL.
		assertEquals("http://app.example/?gophar="
				+ Base64.getUrlEncoder().withoutPadding().encodeToString("13800000001".getBytes()), text);
	}
}
