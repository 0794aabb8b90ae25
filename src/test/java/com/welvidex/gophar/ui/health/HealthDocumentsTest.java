/*
 * Covers the records of doctor visits. A visit is added and its detail opens, and the description
 * and diagnosis of a stored case are edited. A picture is picked from the album, uploaded, shown
 * full size and deleted. Each test gets a fresh logged-in harness, opens the screen and follows
 * child screens, handing their results back by hand with AppHost.deliver.
 */
package com.welvidex.gophar.ui.health;

import static com.welvidex.gophar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Records of doctor visits: adding one, its description, diagnosis and pictures. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HealthDocumentsTest {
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
	public void aNewVisitIsAddedAndItsDetailShown() throws Exception {
		Activity add = host.start(new Intent(host.app(), AddHealthDocActivity.class));
		add.findViewById(R.id.txt_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months start at 0, so (2016, 6, 8) is shown as 2016-07-08.
		date.updateDate(2016, 6, 8);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(0);
		((EditText) add.findViewById(R.id.edit_hospital)).setText("北京儿童医院");
		((EditText) add.findViewById(R.id.edit_department)).setText("儿科");
		add.findViewById(R.id.btn_commit).performClick();
		host.settle();

		Activity detail = host.follow(add);
		host.settle();
		// The detail of a new visit shows placeholders asking for the description and the
		// diagnosis.
		assertShows(detail, "就医时间: 2016-07-08", "医        院: 北京儿童医院", "科        室: 儿科", "请完善病情自述");
		assertEquals("请完善诊断信息", text(detail, R.id.txt_disease));
		// The health tab lists the record heading and the new hospital.
		List<String> records = host.healthTab();
		assertTrue(records.toString(), records.containsAll(Arrays.asList("就诊记录", "北京儿童医院")));
	}

	@Test
	public void theDescriptionAndDiagnosisAreEdited() throws Exception {
		Activity detail = host.start(new Intent(host.app(), GoToDoctorDetailActivity.class).putExtra("case_id", 1L));
		host.settle();
		assertShows(detail, "医        院: 北京协和医院", "头晕，血压偏高");
		assertEquals("原发性高血压", text(detail, R.id.txt_disease));
		assertEquals("低盐饮食，按时服药", text(detail, R.id.txt_wwz_advice));

		detail.findViewById(R.id.img2).performClick();
		Activity describe = host.follow(detail);
		((EditText) describe.findViewById(R.id.edit_describ)).setText("头晕三天，夜间加重");
		describe.findViewById(R.id.header_layout_rightview_container).performClick();
		host.settle();
		AppHost.deliver(detail, describe);
		host.settle();

		detail.findViewById(R.id.img3).performClick();
		Activity diagnosis = host.follow(detail);
		((EditText) diagnosis.findViewById(R.id.edit_dianose)).setText("高血压2级");
		diagnosis.findViewById(R.id.btn_commit).performClick();
		host.settle();
		AppHost.deliver(detail, diagnosis);
		host.settle();
		assertEquals("头晕三天，夜间加重", text(detail, R.id.txt_prosecution));
		assertEquals("高血压2级", text(detail, R.id.txt_disease));
		// Editing the description and the diagnosis leaves the doctor's advice unchanged.
		assertEquals("低盐饮食，按时服药", text(detail, R.id.txt_wwz_advice));
	}

	@Test
	public void aPictureChosenInTheAlbumIsUploadedShownFullSizeAndDeleted() throws Exception {
		final File photo = new File(RuntimeEnvironment.getTempDirectory().create("photos").toFile(), "p1.png");
		// A real 40×30 PNG is written so the upload has an image file to read and the full-size
		// view has a picture to draw.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
		// Any MediaStore query gets one row holding the file path. MatrixCursor.addRow needs as
		// many values as the projection has columns, so a caller asking for more than one column
		// would get an exception.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(projection);
				cursor.addRow(new Object[] {photo.getPath()});
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		// The harness's directory of uploaded files, counted before and after the delete.
		File stored = host.stored;
		Activity detail = host.start(new Intent(host.app(), GoToDoctorDetailActivity.class).putExtra("case_id", 1L));
		host.run(11000);
		host.settle();

		detail.findViewById(R.id.img4).performClick();
		Activity pictures = host.follow(detail);
		click(pictures, 0);
		Activity album = host.follow(pictures);
		host.settle();
		click(album, 0);
		album.findViewById(R.id.btnFinish).performClick();
		AppHost.deliver(pictures, album);
		// The upload ends asynchronously; the loop waits at most 100 steps of 100 for its toast
		// and stops at the first one.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			host.run(100);
		}
		assertEquals("上传成功：1张,失败：0张", ShadowToast.getTextOfLatestToast());
		// One file reached storage, matching the toast's count of 1 uploaded and 0 failed.
		assertEquals(1, stored.list().length);

		AppHost.deliver(detail, pictures);
		host.settle();
		click(detail, 0);
		Activity picture = host.follow(detail);
		host.settle();
		assertNotNull(((ImageView) picture.findViewById(R.id.imageView)).getDrawable());

		// The delete is tapped on the pictures screen, which is still alive after its result went
		// back to the detail. Once confirmed, both the stored file and the case's image list are
		// empty.
		pictures.findViewById(R.id.img_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(0, stored.list().length);
		assertEquals(0, ((MyApplication) host.app()).getAppClient().getCaseDetail(1).getImages().size());
	}

	private static void assertShows(Activity activity, String... texts) {
		List<String> shown = AppHost.texts(activity);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
	}


	/** Taps a cell of the screen's grid. */
	private static void click(Activity activity, int position) {
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.gridView);
		// The grid's item click is fired directly, with the position also passed as the item id.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}
}
