/*
 * Drives the medicine screens without logging in. One test browses categories into a paged drug
 * list and then a drug's web page. The other searches by name and by scanned barcode, then goes on
 * to the stores that sell the drug. Robolectric's web view only records the URL it was given, so
 * each page is fetched again with Jsoup from the stub service to check its title. The stores
 * screen needs its LocateService created by hand, because Robolectric only records started
 * services.
 */
package com.welvidex.gophar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.webkit.WebView;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.R;
import com.welvidex.gophar.service.LocateService;
import com.welvidex.gophar.ui.drugstore.DrugStoreInfoActivity;
import com.welvidex.gophar.ui.medicine.MedicineActivity;
import com.welvidex.gophar.ui.medicine.MedicineDetailActivity;
import com.welvidex.gophar.ui.medicine.SearchMedicineActivity;

import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MedicineTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		host.launch();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void categoriesOpenTheirDrugsPageByPageAndADrugsPage() throws Exception {
		Activity medicine = host.start(new Intent(host.app(), MedicineActivity.class));
		host.run(2000);
		ExpandableListView categories = (ExpandableListView) medicine.findViewById(R.id.drugCategoryList);
		assertTrue(AppHost.texts(medicine).containsAll(Arrays.asList("感冒发热", "抗感染")));
		// Clicking group 0 expands it, and its subcategory grid is then found inside the
		// expandable list.
		categories.performItemClick(categories.getChildAt(0), 0, categories.getItemIdAtPosition(0));
		host.run(2000);
		AbsListView grid = (AbsListView) categories.findViewById(R.id.gridView);
		assertTrue(AppHost.texts(medicine).containsAll(Arrays.asList("感冒", "发热")));
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));

		Activity drugs = host.follow(medicine);
		host.run(2000);
		ListView list = (ListView) drugs.findViewById(R.id.listView);
		assertTrue(AppHost.texts(drugs).containsAll(Arrays.asList("感冒发热 > 感冒", "板蓝根颗粒")));
		// The first page holds 15 drugs.
		assertEquals(15, list.getCount());
		// Selecting the last row puts the list at its end, where pulling up asks for the next
		// page; one more drug then brings the count to 16.
		list.setSelection(14);
		host.run(500);
		AppHost.pullUp(drugs.findViewById(R.id.medicine_pull_to_refresh));
		host.run(2000);
		assertEquals(16, list.getCount());

		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Activity detail = host.follow(drugs);
		assertTrue(detail instanceof MedicineDetailActivity);
		String page = shadowOf((WebView) detail.findViewById(R.id.medicineWebView)).getLastLoadedUrl();
		// The first drug in the list opens its page by drug id.
		assertTrue(page, page.endsWith("/appService/drugByCode.jsp?drugid=12"));
		assertEquals("板蓝根颗粒", Jsoup.connect(page).get().title());
	}

	@Test
	public void searchFindsByNameNotOnAnEmptyKeyAndAScannedDrugShowsTheStoresSellingIt() throws Exception {
		Activity search = host.start(new Intent(host.app(), SearchMedicineActivity.class));
		EditText key = (EditText) search.findViewById(R.id.txt_medcine);
		// A key made only of spaces is refused without a toast, as the null check below shows.
		key.setText("  ");
		AppHost.click(search.getWindow().getDecorView(), "搜索");
		host.run(1000);
		assertNull(ShadowToast.getTextOfLatestToast());
		key.setText("感冒灵");
		AppHost.click(search.getWindow().getDecorView(), "搜索");
		host.run(2000);
		assertTrue(AppHost.texts(search).containsAll(Arrays.asList("感冒灵颗粒", "(999)", "复方感冒灵片")));

		Activity detail = host.start(new Intent(host.app(), MedicineDetailActivity.class)
				.putExtra("scanId", "6901234500011").putExtra("isScan", 1007));
		host.run(1000);
		String page = shadowOf((WebView) detail.findViewById(R.id.medicineWebView)).getLastLoadedUrl();
		assertTrue(page, page.endsWith("/appService/drugByCode.jsp?barcode=6901234500011"));
		assertEquals("阿莫西林胶囊", Jsoup.connect(page).get().title());
		detail.findViewById(R.id.header_layout_rightview_container).performClick();
		Activity stores = host.follow(detail);
		// Robolectric records the LocateService that the stores screen starts without running it,
		// so it is created here before waiting.
		Robolectric.buildService(LocateService.class, shadowOf(host.app()).getNextStartedService()).create();
		host.run(2000);
		List<String> shown = AppHost.texts(stores);
		// The scanned drug is listed at one store but not at the other.
		assertTrue(shown.toString(), shown.contains("仁和大药房") && !shown.contains("康宁药店"));
		ListView storeList = (ListView) stores.findViewById(R.id.listView);
		storeList.performItemClick(storeList.getChildAt(0), 0, 0);
		Activity store = host.follow(stores);
		assertTrue(store instanceof DrugStoreInfoActivity);
		// The store's detail shows its name and both phone numbers on one line.
		assertTrue(AppHost.texts(store).containsAll(Arrays.asList("仁和大药房-仁和", "010-65550001  13911110001")));
	}
}
