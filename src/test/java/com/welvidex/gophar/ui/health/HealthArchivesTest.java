/*
 * Covers the personal health archive, meaning the user's own data, living habits, disease history,
 * family history and allergies. Each test opens a screen with a fresh logged-in harness and
 * follows its editors and pickers. It hands each child screen's result back by hand with
 * AppHost.deliver, then checks both the parent screen and the data stored through the app's
 * client. Date dialogs take zero-based months, so each one is set a month below the date that is
 * then expected on screen.
 */
package com.welvidex.gophar.ui.health;

import static com.welvidex.gophar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welvidex.datainterface.GopharClient;
import com.welvidex.gophar.AppHost;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal archive from the health tab: the user's data, habits, disease history and allergies. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HealthArchivesTest {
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
	public void archivesShowTheUserAndSaveADialogChoiceAndAnEditedName() throws Exception {
		Activity archives = host.start(new Intent(host.app(), UserArchivesActivity.class));
		assertShows(archives, "张三", "男", "1980-05-12", "172cm", "68kg", "23.0 正常", "A型", "未婚");

		archives.findViewById(R.id.blood_layout).performClick();
		// radio_3 in the blood type dialog gives "O型" on screen and the stored blood type 3.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radio_3).performClick();
		host.settle();
		assertEquals("O型", text(archives, R.id.txtBlood));
		assertEquals(3, client().getUserInfo2().getBloodType());

		archives.findViewById(R.id.name_layout).performClick();
		Activity editor = host.follow(archives);
		((EditText) editor.findViewById(R.id.editUsername)).setText("李四");
		editor.findViewById(R.id.header_layout_rightview_container).performClick();
		host.settle();
		// The editor's result is handed back to the archive, which then shows the new name that
		// the client has also stored.
		AppHost.deliver(archives, editor);
		assertEquals("李四", text(archives, R.id.name_txt));
		assertEquals("李四", client().getUserInfo2().getUserName());
	}

	@Test
	public void habitsShowAndAPickedValueIsSaved() throws Exception {
		Activity habits = host.start(new Intent(host.app(), HabitActivity.class));
		host.settle();
		assertShows(habits, "5年", "每天10支", "偶尔饮酒", "每次2两", "轻体力", "3次/周", "中", "30分钟");

		habits.findViewById(R.id.drinkLayout).performClick();
		Activity picker = host.follow(habits);
		assertEquals("选择饮酒习惯", text(picker, R.id.txtTitle));
		((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(0);
		picker.findViewById(R.id.btnOK).performClick();
		host.settle();
		AppHost.deliver(habits, picker);
		host.settle();
		assertEquals("不饮酒", text(habits, R.id.txtDrink));
		assertEquals(View.GONE, habits.findViewById(R.id.drinkCountLayout).getVisibility());
	}

	@Test
	public void aDiseasePickedFromTheListIsAddedToTheHistory() throws Exception {
		// type 0 opens the user's own disease history, which the client reads back with
		// getDiseaseHistory(0) in the next test.
		Activity history = host.start(new Intent(host.app(), MedicalHistoryActivity.class).putExtra("type", 0));
		host.settle();
		assertShows(history, "高血压", "2012-03-15");

		history.findViewById(R.id.addLL).performClick();
		Activity edit = host.follow(history);
		edit.findViewById(R.id.diseaseLayout).performClick();
		Activity options = host.follow(edit);
		host.settle();
		// Option 1 of the disease list, which the final assertion shows as 糖尿病.
		click(options, 1);
		AppHost.deliver(edit, options);
		edit.findViewById(R.id.timeLayout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months start at 0, so (2015, 5, 1) is shown as 2015-06-01.
		date.updateDate(2015, 5, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(0);
		edit.findViewById(R.id.btnSave).performClick();
		host.settle();
		AppHost.deliver(history, edit);
		host.settle();
		assertShows(history, "高血压", "2012-03-15", "糖尿病", "2015-06-01");
	}

	@Test
	public void anEntryIsChangedAndDeleted() throws Exception {
		// Opened without a type extra, yet it lists the same 高血压 entry as type 0.
		Activity history = host.start(new Intent(host.app(), MedicalHistoryActivity.class));
		host.settle();
		click(history, 0);
		Activity edit = host.follow(history);
		edit.findViewById(R.id.timeLayout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January, so the entry's date becomes 2010-01-09.
		date.updateDate(2010, 0, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(0);
		edit.findViewById(R.id.btnSave).performClick();
		host.settle();
		AppHost.deliver(history, edit);
		host.settle();
		assertShows(history, "高血压", "2010-01-09");

		click(history, 0);
		edit = host.follow(history);
		edit.findViewById(R.id.btnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		AppHost.deliver(history, edit);
		host.settle();
		// After the confirmed delete, both the client's list and the screen are empty of the
		// entry.
		assertEquals(0, client().getDiseaseHistory(0).size());
		assertTrue(!AppHost.texts(history).contains("高血压"));
	}

	@Test
	public void familyHistoryGroupsByRelativeAndRefusesTheSameDiseaseTwice() throws Exception {
		Activity family = host.start(new Intent(host.app(), FamilyMedicalHistoryActivity.class));
		host.settle();
		assertShows(family, "父亲", "糖尿病、冠心病", "母亲", "哮喘", "兄妹", "无");

		click(family, 0);
		Activity father = host.follow(family);
		host.settle();
		assertShows(father, "父亲病史", "糖尿病", "冠心病");
		father.findViewById(R.id.addLL).performClick();
		Activity edit = host.follow(father);
		// Family entries have no date, so the time row is hidden.
		assertEquals(View.GONE, edit.findViewById(R.id.selectTimeLL).getVisibility());
		edit.findViewById(R.id.diseaseLayout).performClick();
		Activity options = host.follow(edit);
		host.settle();
		click(options, 1);
		AppHost.deliver(edit, options);
		edit.findViewById(R.id.btnSave).performClick();
		host.settle();
		// Option 1 is a disease the father already has, so saving is refused with a toast and the
		// editor stays open.
		assertEquals("添加病例重复", ShadowToast.getTextOfLatestToast());
		assertTrue(!edit.isFinishing());
	}

	@Test
	public void anAllergenPickedForOneKindIsAddedToItsSummaryAndOneIsDeleted() throws Exception {
		Activity summary = host.start(new Intent(host.app(), AllergyHistoryActivity.class));
		host.settle();
		assertShows(summary, "过敏原:海鲜", "无", "过敏原:青霉素");

		summary.findViewById(R.id.foodLL).performClick();
		Activity detail = host.follow(summary);
		host.settle();
		assertShows(detail, "食物过敏", "海鲜");
		detail.findViewById(R.id.addLL).performClick();
		Activity options = host.follow(detail);
		host.settle();
		assertShows(options, "选择食物过敏原", "花生", "海鲜", "鸡蛋");
		// Option 0 is 花生, which is added next to the existing 海鲜.
		click(options, 0);
		host.settle();
		AppHost.deliver(detail, options);
		host.settle();
		assertShows(detail, "海鲜", "花生");
		((ListView) detail.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.deleteLL).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(!AppHost.texts(detail).contains("海鲜"));
		AppHost.deliver(summary, detail);
		host.settle();
		// The summary shows only the remaining allergen once the detail's result is handed back.
		assertEquals("过敏原:花生", text(summary, R.id.txtFood));
	}

	/**
	 * The app's client, used to read what the screens have saved.
	 */
	private GopharClient client() {
		return ((MyApplication) host.app()).getAppClient();
	}


	private static void assertShows(Activity activity, String... texts) {
		List<String> shown = AppHost.texts(activity);
		// The texts on screen become the failure message, so a failing test shows what was
		// actually displayed.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
	}

	/** Taps a row of the screen's list. */
	private static void click(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// Robolectric does not turn a tap on a row into an item click, so the click is fired
		// directly, with the position also passed as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
	}
}
