/*
 * A Robolectric test that follows a drug recommendation from the list to its detail and on to the
 * buying screen, then deletes it from the list. The list and the detail each get a second of host
 * time to load. Deletion needs a long-press first, then the row's delete button, then
 * confirmation. After that the list must be empty and the empty view shown.
 */
package com.welvidex.gophar.ui.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.order.AddOrderActivity;
import com.welvidex.gophar.ui.order.DrugToBuyActivity;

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

/**
 * The fixed 360×640dp screen gives the list enough height to lay out rows, so getChildAt(0) is not
 * null.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp")
public class RecommendActivityTest {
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
	public void listsRecommendedDrugsOnToBuyingAndDeletes() throws Exception {
		// as MyCenterFragment opens it
		Activity recommends = host.start(new Intent(host.app(), RecommendActivity.class));
		host.run(1000);
		assertTrue(AppHost.texts(recommends).containsAll(Arrays.asList("2015-06-10 09:10:00", "硝苯地平缓释片", "x2", "阿司匹林肠溶片")));
		ListView list = (ListView) recommends.findViewById(R.id.listView);
		// Tapping the first row starts the detail screen for that recommendation.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = host.follow(recommends);
		host.run(1000);
		assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("推荐医生：李明", "咨询定位：北京市东城区东长安街",
				"配送药店：同仁堂药店", "推荐时间：2015-06-10 09:10:00", "硝苯地平缓释片", "去购药", "咨询记录")));

		// The buy button starts DrugToBuyActivity, which shows the store, the prices and a total.
		AppHost.click(detail.getWindow().getDecorView(), "去购药");
		Activity buy = host.follow(detail);
		assertEquals(DrugToBuyActivity.class, buy.getClass());
		host.run(1000);
		assertTrue(AppHost.texts(buy).containsAll(Arrays.asList("配送药店：同仁堂药店", "药店地址：北京市东城区王府井大街1号",
				"硝苯地平缓释片", "￥15.50", "合计：￥40.80")));
		AppHost.click(buy.getWindow().getDecorView(), "去下单");
		// Placing the order must start AddOrderActivity.
		assertEquals(AddOrderActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());

		// The long-press reveals the row's delete button; host.run(100) lets it appear before it
		// is clicked.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		host.run(100);
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
		host.run(1000);
		// Once deletion is confirmed, the list empties and the empty-data view is shown.
		assertEquals(View.VISIBLE, recommends.findViewById(R.id.empty_data).getVisibility());
		assertEquals(0, list.getCount());
	}
}
