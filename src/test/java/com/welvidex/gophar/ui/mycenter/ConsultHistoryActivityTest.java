/*
 * Walks through the consult history for a logged-in user on a 360 by 640 dp screen, with data from
 * the test service. The steps cover the list with its count, one consult's detail with recording
 * playback and a picture, the detail as the health tab opens it with its drug list, and deleting
 * the older consult. The history screen stays open while other screens are started, so the last
 * step acts on its list again.
 */
package com.welvidex.gophar.ui.mycenter;

import static com.welvidex.gophar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.LoadPictureActivity;
import com.welvidex.gophar.ui.common.NoScrollGridView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp")
public class ConsultHistoryActivityTest {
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
	public void listsConsultsOpensOneAndDeletesAnother() throws Exception {
		// as MyCenterFragment opens it
		Activity history = host.start(new Intent(host.app(), ConsultHistoryActivity.class));
		host.run(1000);
		// The title counts two consults, and the first row shows the doctor, start time and
		// duration.
		assertTrue(AppHost.texts(history).containsAll(Arrays.asList("咨询历史(2条)", "李明", "2015-06-10 09:00:00", "时长:12分30秒", "陈静")));
		ListView list = (ListView) history.findViewById(R.id.listView);

		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = host.follow(history);
		host.run(1000);
		assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("李明", "市第一人民医院", "高血压", "头晕，血压偏高", "共1张")));
		assertEquals("低盐饮食，按时服药，一周后复查血压。", text(detail, R.id.txtSuggestion));
		// The 12 minutes 30 seconds shown in the list appear here as 00:12:30.
		assertEquals("00:12:30", text(detail, R.id.txtTimeLong));

		// its recording, played from the service
		String record = ((MyApplication) host.app()).getAppClient().getHttpAbsoluteUrl("records/2.amr");
		// The recording is registered with a 3000 ms length under the URL the app client builds.
		// Checking the box plays it, and after 4000 ms it has ended and the completion toast
		// shows.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record), new ShadowMediaPlayer.MediaInfo(3000, 0));
		((CheckBox) detail.findViewById(R.id.btnPlay)).setChecked(true);
		host.run(4000);
		assertEquals("播放完成", ShadowToast.getTextOfLatestToast());

		// its picture, loaded from the service
		NoScrollGridView pictures = (NoScrollGridView) detail.findViewById(R.id.mygridview);
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		Activity picture = host.follow(detail);
		assertEquals(LoadPictureActivity.class, picture.getClass());
		// The picture loads asynchronously, so the test waits until the view has a drawable.
		host.until(() -> ((ImageView) picture.findViewById(R.id.imageView)).getDrawable() != null);

		// opened from the health tab, it shows the drugs recommended in it
		detail = host.start(new Intent(host.app(), ConsultDetailActivity.class).putExtra("consultRecordId", 2L).putExtra("health_cosult", true));
		host.run(1000);
		assertEquals(2, ((ListView) detail.findViewById(R.id.listView)).getCount());

		// the older one is deleted
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		list.performItemClick(list.getChildAt(1), 1, 1);
		AppHost.click(history.getWindow().getDecorView(), "删除");
		AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
		host.run(1000);
		// One row remains, the newer consult.
		assertEquals(1, list.getCount());
		assertEquals("李明", text(list.getChildAt(0), R.id.txtPharName));
	}
}
