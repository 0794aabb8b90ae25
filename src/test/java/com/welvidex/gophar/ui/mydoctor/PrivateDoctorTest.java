/*
 * Robolectric tests for the private-doctor screens: the contract list and pages, contract detail
 * with comments, deletion, changing the doctor, ordering with either payment path, recommendations
 * and health assessments. Each test logs in and pays two contracts first. The helpers open screens
 * with extras, wait on the visible text or a toast, and read the next started intent. Most checks
 * compare the collected visible text, because screens load their data asynchronously.
 */
package com.welvidex.gophar.ui.mydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvidex.datainterface.gophar.DoctorComment;
import android.widget.TextView;

import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.CordovaActivity;
import com.welvidex.gophar.ui.consult.DoctorDetailActivity2;
import com.welvidex.gophar.ui.health.HealthMeasureActivity;
import com.welvidex.gophar.ui.order.SuccessActivity;
import com.welvidex.gophar.wxapi.WXPayEntryActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localservice.WeChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h720dp")
public class PrivateDoctorTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		host.launch();
		host.login("13800000001", "123456");
		// Each test starts with two paid contracts; the first arguments match the signId values 1
		// and 2 that the tests open.
		host.payContract(1, 1999);
		host.payContract(2, 199);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Extras come as key, value pairs: a Long value goes in as a long and every other value is
	 * cast to String. For example, ("account", "doc_li", "signId", 1L) gives two extras. An odd
	 * count throws on the last key.
	 */
	private Activity open(Class<?> screen, Object... extras) throws Exception {
		Intent intent = new Intent(host.app(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Long) {
				intent.putExtra((String) extras[i], (Long) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		return host.start(intent);
	}

	/**
	 * Waits on the texts and then asserts with the full text list as the message, so a failure
	 * shows what was on screen.
	 */
	private void assertShows(final Activity activity, String... texts) throws Exception {
		final List<String> expected = Arrays.asList(texts);
		host.until(() -> AppHost.texts(activity).containsAll(expected));
		assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).containsAll(expected));
	}

	private void assertToast(String text) throws Exception {
		host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** The screen the activity asks for next, once it has asked. */
	private Intent next(Activity activity) throws Exception {
		host.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Walks the tree depth-first, parents before children, skipping invisible views and everything
	 * under them; buttons count too, since they extend TextView.
	 */
	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/**
	 * Clicks the first match; it throws IndexOutOfBoundsException if no view holds the text.
	 */
	private static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Taps a row of a list as the user does and answers the screen the app asks for next. */
	private Intent tapRow(Activity activity, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void myDoctorsListedAndPaged() throws Exception {
		Activity list = open(MyPrivateDoctorListActivity.class);
		assertShows(list, "王芳", "内分泌科 副主任医师", "月度私人医生", "李明", "心血管内科 主任医师", "年度私人医生");
		Intent detail = tapRow(list, R.id.listView, 1);
		assertEquals(MyDoctorDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Row 1 is the contract with signId 1.
		assertEquals(1L, detail.getLongExtra("signId", 0));

		Activity pages = open(PrivateDoctorActivity.class);
		assertShows(pages, "王芳", "已过期", "立即续签");
		// The arrow turns to the next page (a ViewPager scrolls only while drawn, which Robolectric
		// does not do, so its second page is read where it is).
		pages.findViewById(R.id.imgRight).performClick();
		ViewPager pager = (ViewPager) pages.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		List<String> second = new ArrayList<String>();
		collect(pager.getChildAt(1), second);
		// A 365-day plan signed 30 days ago has 365 − 30 = 335 days left.
		assertEquals(Arrays.asList("李明", "心血管内科\t\t主任医师", "签约时间：" + LocalDate.now().minusDays(30),
				"335", "剩余天数", "3", "服务次数", "查看详情", "立即咨询"), second);
		Class<?>[] entries = {HealthMeasureActivity.class, HealthLocusActivity.class, CordovaActivity.class,
				HealthAssessActivity.class, DoctorRecommendActivity.class, DoctorListActivity.class};
		// The grid entries must start these screens in order, and only entry 2 opens a web page.
		for (int i = 0; i < entries.length; i++) {
			Intent next = tapRow(pages, R.id.gridView, i);
			assertEquals(entries[i].getName(), next.getComponent().getClassName());
			if (i == 2) {
				assertEquals("http://127.0.0.1:" + host.service.getPort() + "/appService/healthPlan.jsp",
						next.getStringExtra("web_url"));
			}
		}
	}

	@Test
	public void contractDetailWithCommentsAndDeletion() throws Exception {
		Activity valid = open(MyDoctorDetailActivity.class, "account", "doc_li", "signId", 1L);
		assertShows(valid, "李明", "主任医师", "心血管内科", "剩余天数 335", "服务次数 3", "年度私人医生", "365天", "￥1999.00",
				"咨询医生");
		final ListView comments = (ListView) valid.findViewById(R.id.detailList);
		// The assertions read positions 1 and 2, so at least three items must have loaded.
		host.until(() -> comments.getAdapter().getCount() >= 3);
		DoctorComment newest = (DoctorComment) comments.getAdapter().getItem(1);
		// The user's phone number is shown masked in the comment.
		assertEquals("138****0001 回复及时，建议很实用。 谢谢，请按时服药。 4.0", newest.getUserName() + " " + newest.getContent()
				+ " " + newest.getReply() + " " + newest.getGrade());
		assertEquals("讲解很耐心。", ((DoctorComment) comments.getAdapter().getItem(2)).getContent());

		Activity expired = open(MyDoctorDetailActivity.class, "account", "doc_wang", "signId", 2L);
		assertShows(expired, "王芳", "已过期", "删除", "续签");
		// Deleting an expired contract is confirmed, and the screen it starts next no longer lists
		// that doctor.
		expired.findViewById(R.id.btnLeft).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertToast("删除成功!");
		Activity pages = host.start(next(expired));
		assertShows(pages, "李明", "立即咨询");
		assertFalse(AppHost.texts(pages).contains("王芳"));
	}

	@Test
	public void changingTheDoctorOnce() throws Exception {
		Activity detail = open(MyDoctorDetailActivity.class, "account", "doc_li", "signId", 1L);
		assertShows(detail, "李明", "咨询医生");
		// The header button changes the doctor after a confirmation, which then leads to the
		// doctor list.
		detail.findViewById(R.id.header_layout_rightview_container).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity doctors = host.start(next(detail));
		assertShows(doctors, "李明", "王芳", "赵强", "主治医师", "全科", "0.0", "已服务40", "0");
		Intent chosen = tapRow(doctors, R.id.doctor_list_view, 2);
		assertEquals(DoctorDetailActivity2.class.getName(), chosen.getComponent().getClassName());
		Activity doctor = host.start(chosen);
		assertShows(doctor, "赵强", "主治医师", "全科", "社区卫生服务中心", "更换");
		clickText(doctor, "更换");
		Activity change = host.start(next(doctor));
		assertShows(change, "李明(主任医师,心血管内科)", "赵强(主治医师,全科)");
		// check2 picks the second of the two options shown, the newly chosen doctor.
		change.findViewById(R.id.check2).performClick();
		clickText(change, "确认更换");
		assertToast("操作成功!");
		assertEquals(PrivateDoctorActivity.class.getName(), next(change).getComponent().getClassName());

		Activity changed = open(MyDoctorDetailActivity.class, "account", "doc_zhao", "signId", 1L);
		assertShows(changed, "赵强", "剩余天数 335");
		// After one change the header has no button, so a contract can change its doctor only
		// once.
		assertEquals(0, ((ViewGroup) changed.findViewById(R.id.header_layout_rightview_container)).getChildCount());
	}

	@Test
	public void orderingLeavesTheContractUnpaid() throws Exception {
		Activity order = open(PrivateDoctorOrderActivity.class, "account", "doc_zhao");
		assertShows(order, "月度私人医生", "30天", "￥199.0", "￥300.0", "同意签约规则");
		order.findViewById(R.id.txt_service_rules).performClick();
		Activity agreement = host.follow(order);
		assertTrue(((TextView) agreement.findViewById(R.id.user_agreement_view)).getText().length() > 0);
		order.findViewById(R.id.btn_agree_rules).performClick();
		order.findViewById(R.id.wx_layout).performClick();
		order.findViewById(R.id.btn_pay).performClick();
		// The WeChat path shows a toast when no client is installed and starts nothing.
		assertEquals("您没有安装微信客户端，请下载后再试", ShadowToast.getTextOfLatestToast());

		order.findViewById(R.id.zfb_layout).performClick();
		order.findViewById(R.id.btn_pay).performClick();
		Intent payIntent = next(order);
		// The trade number is "PD", today's date without dashes, and 000003 for the third
		// contract.
		String tradeNo = "PD" + LocalDate.now().toString().replace("-", "") + "000003";
		assertEquals(tradeNo, payIntent.getStringExtra("orderNum"));
		Activity pay = host.start(payIntent);
		// The subject is percent-encoded UTF-8, and the fee is formatted with two decimals.
		assertEquals("http://127.0.0.1:" + host.service.getPort() + "/alpay/alipayapi.jsp?WIDout_trade_no=" + tradeNo
				+ "&WIDsubject=%E7%A7%81%E4%BA%BA%E5%8C%BB%E7%94%9F&WIDtotal_fee=199.00",
				shadowOf((WebView) pay.findViewById(R.id.payWebView)).getLastLoadedUrl());
		// The web payment is never made; closing it comes back to the contracts, the new one unpaid.
		shadowOf(order).receiveResult(payIntent, Activity.RESULT_OK, null);
		// The unpaid contract shows a pay button and no remaining days.
		Activity pages = host.start(next(order));
		assertShows(pages, "赵强", "全科\t\t主治医师", "查看详情", "立即支付");
		assertFalse(AppHost.texts(pages).contains("剩余天数"));

		// Back on the order, another plan needs an order of its own, which the doctor's unpaid contract refuses.
		order.findViewById(R.id.goods_name).performClick();
		// Tapping the plan name opens a popup whose list holds the plans; row 1 is the annual
		// plan.
		ListView plans = (ListView) shadowOf(host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		plans.performItemClick(plans.getChildAt(1), 1, plans.getItemIdAtPosition(1));
		assertShows(order, "年度私人医生", "￥1999.0");
		order.findViewById(R.id.btn_pay).performClick();
		// After settling, no screen may have started; an alert dialog refuses the repeated
		// contract instead.
		host.settle();
		assertNull(shadowOf(order).getNextStartedActivity());
		assertEquals("无法重复签约私人医生", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void aWeChatPaymentCancelledGoesBackAndOnePaidReachesSuccess() throws Exception {
		// This property makes the app treat WeChat as installed, and the finally block clears it
		// for later tests.
		System.setProperty("wechat.installed", "true");
		try {
			Activity order = open(PrivateDoctorOrderActivity.class, "account", "doc_zhao");
			assertShows(order, "月度私人医生");
			order.findViewById(R.id.btn_agree_rules).performClick();
			order.findViewById(R.id.wx_layout).performClick();
			order.findViewById(R.id.btn_pay).performClick();
			// The check is gated on the dialog closing, which comes before the WeChat answer
			// screen is started.
			host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
			// WeChat answers that the user cancelled: the screen goes back to the private doctors.
			assertEquals(WXPayEntryActivity.class, host.start(next(order)).getClass());
			assertEquals(PrivateDoctorActivity.class.getName(), next(order).getComponent().getClassName());
			Activity unpaid = open(MyDoctorDetailActivity.class, "account", "doc_zhao", "signId", 3L);
			assertShows(unpaid, "赵强", "剩余天数 0", "删除", "立即支付");

			// The payment is completed through the local service, and the answer screen it starts
			// leads the order screen to SuccessActivity.
			host.start(WeChatServer.payAndAnswer(host.service, host.app()));
			Activity success = host.start(next(order));
			assertEquals(SuccessActivity.class, success.getClass());
			assertShows(success, "订单号：3", "订单金额：￥199.00", "付款方式：在线支付");

			// The screen still offers to delete the contract it loaded unpaid; now it is valid.
			unpaid.findViewById(R.id.btnLeft).performClick();
			// Deletion is now refused with a toast because the contract has become valid.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertToast("合约在有效期不能删除");
		} finally {
			System.clearProperty("wechat.installed");
		}
	}

	@Test
	public void doctorRecommendationsOpenTheirPages() throws Exception {
		Activity recommends = open(DoctorRecommendActivity.class);
		// Each recommendation row opens its page in CordovaActivity with the row's id in the URL.
		assertShows(recommends, "冬季血压管理", "气温降低时血压容易升高，注意保暖。", "李明", "2026-12-01");
		Intent page = tapRow(recommends, R.id.list, 0);
		assertEquals(CordovaActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:" + host.service.getPort() + "/appService/doctorRecommend.jsp?id=1",
				page.getStringExtra("web_url"));
	}

	@Test
	public void healthAssessmentsAndTheirReports() throws Exception {
		Activity assessments = open(HealthAssessActivity.class);
		assertShows(assessments, "用药建议", "降压药请于早晨服用。", "十一月健康评估", "8分", "李明", "2026-11-28");
		Activity report = host.start(tapRow(assessments, R.id.listView, 1));
		// The expected age comes from the stored birth date and today's date, so it stays correct
		// as time passes.
		int age = java.time.Period.between(LocalDate.parse("1980-05-12"), LocalDate.now()).getYears();
		assertShows(report, "十一月健康评估", "No.HA202611001", "张三", "男", "" + age, "心血管内科",
				"近一月血压平均 128/82 mmHg，心率 72 次/分。");
		assertEquals("继续低盐饮食，坚持每日测量血压。", ((TextView) report.findViewById(R.id.txt_summry)).getText().toString());
		// The health text color must be the green_03 resource.
		assertEquals(report.getResources().getColor(R.color.green_03),
				((TextView) report.findViewById(R.id.txt_health)).getCurrentTextColor());
	}
}
