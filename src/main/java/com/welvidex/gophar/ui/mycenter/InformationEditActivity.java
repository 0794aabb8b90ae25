/*
 * Lets the user edit one profile field, picked by the integer "type" intent extra, on a copy of
 * the user record that arrives as a serializable extra. onCreate reads the extras and wires the
 * listeners, then showData reveals only the section for that field and fills it. The save button
 * runs getChangeValue, which checks the input, writes it into userInfo2 and sets changeValue.
 * saveData then shows a progress dialog and starts an AsyncTask that submits type and changeValue.
 * On success the updated record is returned to the caller, stored in the local login info, and the
 * screen closes.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CustomDatePickerDialog;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.health.NumberPickerActivity;
import com.welvidex.widget.Ruler.CustomRulerView;
import com.welvidex.widget.Ruler.HorizontalRulerView;

/**
 * 类说明 修改个人信息页面
 */
public class InformationEditActivity extends BaseActivity implements TitleView.OnLeftClickListener, TitleView.OnRightClickListener {

	/**
	 * Record received from the caller; getChangeValue writes the edited field into it, and it is
	 * both returned with the result and saved locally.
	 */
	private UserInfo2 userInfo2;
	public static final String KEY_USER_INFO = "USER_INFO";
	public static final int NICK_NAME = 0;
	public static final int GENDER = 1;
	public static final int AGE = 2;
	public static final int HEIGHT = 3;
	public static final int WEIGHT = 4;
	/**
	 * Field codes are matched against the "type" extra; 5 and 7 are not used here, so those types
	 * show no section.
	 */
	public static final int DISEASE = 6;
	public static final int USER_NAME = 8;

	/**
	 * 标题
	 */
	private TitleView titleView;
	/**
	 * 当前进度条
	 */
	private ProgressDialog savingDialog;
	/**
	 * 当前后台任务
	 */
	private AsyncTask<Void, Void, Void> task;
	// 修改年龄的时间
	private DatePickerDialog dialog;

	/**
	 * Field code read from the "type" intent extra, -1 when absent; it selects the section shown
	 * and is sent to the server with the value.
	 */
	private int type;// 类型
	private CustomRulerView customRulerView;
	private HorizontalRulerView horizontalView;
	private RadioGroup radioGroup;
	private EditText editWeight;
	/**
	 * Value submitted to the server; for gender it is set by the radio listener rather than by
	 * getChangeValue.
	 */
	private String changeValue;

	/**
	 * 生日日期选择器 参数限定
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Formats the chosen date as yyyy-MM-dd; the month is zero-based, so year 1990,
		// monthOfYear 0, day 5 gives "1990-01-05". Here m holds the year and y the one-based
		// month.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String m = year + "";
			String y = (monthOfYear + 1) + "";
			String d = dayOfMonth + "";
			if ((monthOfYear + 1) < 10) {
				y = "0" + (monthOfYear + 1);
			}
			if (dayOfMonth < 10) {
				d = "0" + dayOfMonth;
			}
			setItemText(R.id.edit_age, m + "-" + y + "-" + d);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter_information_edit_activity);

		userInfo2 = (UserInfo2) getIntent().getSerializableExtra(KEY_USER_INFO);
		type = getIntent().getIntExtra("type", -1);

		EditText editAge = (EditText) findViewById(R.id.edit_age);
		editAge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dialog id 1 is the birthday picker built in onCreateDialog.
				showDialog(1);
			}
		});

		titleView = (TitleView) findViewById(R.id.title_bar);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroupGender);
		// Registered before showData so that showData's initial check() fires this listener and
		// changeValue already holds "M" or "W" even if the user never taps.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.radioMale){
					changeValue = "M";
				} else {
					changeValue = "W";

				}
			}
		});

		showData();
	}

	@Override
	public void onClick() {
		finish();
	}

	@Override
	public void onRightClick(View v) {
		//点击保存按钮
		if (getChangeValue()) {
			//如果修改值验证成功
			saveData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A sex other than "M" or "W" also defaults to male. Height starts at 170 when the stored
	 * stature is 0, on a 0-300 ruler. Weight starts at 50 when the stored weight is 0, on a 0-200
	 * ruler. For the birthday, only the part before the first space is shown and the picker opens
	 * at once.
	 */
	private void showData() {
		if (type == NICK_NAME) {
			titleView.setTitleWithBackAndRightButton("我的昵称", R.drawable.commit, this, this);
			// 昵称
			findViewById(R.id.editNickname).setVisibility(View.VISIBLE);
			setItemText(R.id.editNickname, userInfo2.getNickName());
		} else if (type == GENDER) {
			titleView.setTitleWithBackAndRightButton("我的性别", R.drawable.commit, this, this);
			// 性别
			RadioGroup rgsex = (RadioGroup) findViewById(R.id.radioGroupGender);
			rgsex.setVisibility(View.VISIBLE);
			if (userInfo2.getSex().equals("M")) {
				rgsex.check(R.id.radioMale);
			} else if (userInfo2.getSex().equals("W")) {
				rgsex.check(R.id.radioFemale);
			} else {
				rgsex.check(R.id.radioMale);
			}
		} else if (type == HEIGHT) {
			titleView.setTitleWithBackAndRightButton("我的身高", R.drawable.commit, this, this);
			// 身高
			LinearLayout editUserHeightLL = (LinearLayout) findViewById(R.id.height_layout);
			Typeface face = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-Th.otf");
			editUserHeightLL.setVisibility(View.VISIBLE);
			customRulerView = (CustomRulerView) findViewById(R.id.custom_view);
			TextView textView = (TextView) findViewById(R.id.textView1);
			TextView textView2 = (TextView) findViewById(R.id.textView2);
			textView.setTypeface(face);
			textView2.setTypeface(face);
			customRulerView.addTextView(textView, textView2);
			customRulerView.setMaxValue(300);
			customRulerView.setMinValue(0);
			customRulerView.setInitialValue(userInfo2.getStature()  ==0 ? 170 : userInfo2.getStature());
		} else if (type == AGE) {
			titleView.setTitleWithBackAndRightButton("我的生日", R.drawable.commit, this, this);
			// 年龄
			findViewById(R.id.edit_age).setVisibility(View.VISIBLE);
			setItemText(R.id.edit_age, userInfo2.getBirthday() == null ? null : userInfo2.getBirthday().split(" ")[0]);
			showDialog(1);
		} else if (type == WEIGHT) {
			titleView.setTitleWithBackAndRightButton("我的体重", R.drawable.commit, this, this);
			// 体重
			LinearLayout editUserWeightLL = (LinearLayout) findViewById(R.id.weight_layout);
			Typeface face = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-Th.otf");
			editUserWeightLL.setVisibility(View.VISIBLE);
			horizontalView = (HorizontalRulerView) findViewById(R.id.custom_hor_view);
			TextView textView = (TextView) findViewById(R.id.textView3);
			TextView textView2 = (TextView) findViewById(R.id.textView4);
			textView.setTypeface(face);
			textView2.setTypeface(face);
			horizontalView.setMaxValue(200);
			horizontalView.setMinValue(0);
			horizontalView.addTextView(textView,textView2);
			horizontalView.setInitialValue(userInfo2.getWeight() ==0 ? 50 : userInfo2.getWeight());
		} else if (type == DISEASE) {
			titleView.setTitleWithBackAndRightButton("我的病史", R.drawable.commit, this, this);
			// 慢性病史信息展示
			findViewById(R.id.disease_layout).setVisibility(View.VISIBLE);
			setItemText(R.id.edit_disease, userInfo2.getChronicDisease());

		} else if (type == USER_NAME) {
			titleView.setTitleWithBackAndRightButton("我的姓名", R.drawable.commit, this, this);
			// 姓名
			findViewById(R.id.editUsername).setVisibility(View.VISIBLE);
			setItemText(R.id.editUsername, userInfo2.getUserName());

		}
	}

	private void setUserWeight(int weight){
		Intent intent = new Intent(this, NumberPickerActivity.class);
		intent.putExtra("number_picker", CODE_INFO_WEIGHT);
		intent.putExtra("number_picker_value2", weight);
		startActivityForResult(intent, CODE_INFO_WEIGHT);
	}

	/**
	 * Returns the trimmed text and writes it back into the field, so the user sees what will be
	 * saved; returns null if no EditText has that id.
	 */
	private String getItemText(int id) {
		EditText textView = (EditText) findViewById(id);
		String text = null;
		if (textView != null) {
			text = textView.getText().toString().trim();
			setItemText(id, text);
		}
		return text;
	}

	private void setItemText(int id, String text) {
		EditText textView = (EditText) findViewById(id);
		// A null value leaves the field unchanged, e.g. when the user has no birthday yet.
		if (textView != null && text != null) {
			textView.setText(text);
		}
	}

	/**
	 * 后台异步任务，提交用户信息
	 *
	 * @return
	 */
	private AsyncTask<Void, Void, Void> savaUserInfoAsyncTask() {
		// The task starts executing as soon as it is created. Any exception from the submit call
		// is kept in a field so onPostExecute can report it on the UI thread.
		return new AsyncTask<Void, Void, Void>() {
			Exception e;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					getAppClient().submitUserInfo(type, changeValue);
				} catch (Exception e) {
					this.e = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Clearing task lets saveData start a new submit after a failure.
				task = null;
				savingDialog.dismiss();
				savingDialog = null;
				if (e == null) {
					toastShortInfo("保存成功");
					// userInfo2 already holds the edit made in getChangeValue, so the caller
					// receives the updated record.
					setResult(RESULT_OK, new Intent().putExtra(KEY_USER_INFO, userInfo2));
					// 保存后更新本地数据
					saveUserInfo(userInfo2);
					finish();
				} else {
					toastShortInfo(e.getMessage());
					Log.e("", e.getStackTrace().toString());
				}
			}

		}.execute();
	}

	/**
	 * 将用户信息保存到本地登录信息
	 *
	 * @param userInfo
	 */
	private void saveUserInfo(UserInfo2 userInfo) {
		getLoginInfo().setUserInfo(userInfo);
		getLoginInfo().save();
	}

	/**
	 * 校验输入并取得要提交的修改值
	 */
	private boolean getChangeValue() {
		// Nickname and name must be 2-20 characters after trimming, and the disease history at
		// most 2000. When a check fails, an error is shown on the field and false stops the save.
		// Height and weight are read from the labels handed to the ruler views via addTextView and
		// parsed as integers.
		switch (type) {
			case NICK_NAME:
				String name = getItemText(R.id.editNickname).trim();
				if (name.length() < 2 || name.length() > 20) {
					setEditError(R.id.editNickname, "昵称由2-20个任意字符组成");
					return false;
				}
				changeValue = name;
				userInfo2.setNickName(changeValue);
				break;
			case USER_NAME:
				// 用户姓名
				String sname = getItemText(R.id.editUsername).trim();
				if (sname.length() < 2 || sname.length() > 20) {
					setEditError(R.id.editUsername, "请输入2-20个字符的姓名");
					return false;
				}
				changeValue = sname;
				userInfo2.setUserName(changeValue);
				break;
			case GENDER:
				userInfo2.setSex(changeValue);
				break;
			case AGE:
				String age = getItemText(R.id.edit_age);
				changeValue = age;
				userInfo2.setBirthday(changeValue);
				break;
			case HEIGHT:
				String clength = ((TextView)findViewById(R.id.textView1)).getText().toString();
				userInfo2.setStature(Integer.parseInt(clength));
				changeValue =clength;
				break;
			case WEIGHT:
				String cweight = ((TextView)findViewById(R.id.textView3)).getText().toString();
				userInfo2.setWeight(Integer.parseInt(cweight));
				changeValue = cweight;
				break;
			case DISEASE:
				// 过滤空格
				String disease = getItemText(R.id.edit_disease).trim();
				if (disease.length() > 2000) {
					setEditError(R.id.edit_disease, "您的输入过长，请保证输入在2000字内");
					return false;
				}
				userInfo2.setChronicDisease(disease);
				changeValue = disease;
				break;
		}
		return true;
	}

	/**
	 * 显示保存进度并提交修改
	 */
	public void saveData() {
		// The null check keeps a second save tap from starting another request while one is
		// running.
		if (task == null) {
			View va = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
			((TextView) va.findViewById(R.id.message)).setText("保存中,请稍后");
			savingDialog = new ProgressDialog(this);
			savingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog also cancels the request and clears task, so the next
					// save can start again.
					if (task != null) {
						task.cancel(true);
						task = null;
					}
					savingDialog = null;
				}
			});
			savingDialog.setCancelable(true);
			savingDialog.setCanceledOnTouchOutside(false);
			savingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			savingDialog.show();
			// The content view is replaced only after show(), once the dialog has built its own
			// layout, so the custom message view stays visible.
			savingDialog.getWindow().setContentView(va);
			task = savaUserInfoAsyncTask();
		}
	}

	/**
	 * 显示Edit错误内容
	 *
	 * @param id
	 * @param content
	 */
	private void setEditError(int id, String content) {
		EditText editText = (EditText) findViewById(id);
		// The message is wrapped in a white font tag so the error popup renders it in white.
		String builder = "<font color='white'>" + content + "</font>";
		editText.setError(Html.fromHtml(builder));
		editText.requestFocus();
	}

	/**
	 * 分割日期为数组
	 *
	 * @param birth
	 * @return
	 */
	private String[] getSplitData(String birth) {
		return birth.split("-");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 1:
				// A plain "yyyy-MM-dd" birthday is parsed here. With a time part such as
				// "1990-01-05 08:00:00", date[2] is "05 08:00:00" and fails to parse. It then
				// falls through to getData, which drops the time first. If that also fails, the
				// picker opens at 1 Jan 2000 (month index 0).
				if (!TextUtils.isEmpty(userInfo2.getBirthday())) {
					String[] date = getSplitData(userInfo2.getBirthday());
					try {
						dialog = new CustomDatePickerDialog(this, onDateSetListener, Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
						break;
					} catch (Exception e) {
						// 解析失败时改用下面的方式
					}
				}
				try {
					dialog = new CustomDatePickerDialog(this, onDateSetListener, getData(0), getData(1) - 1, getData(2));
				} catch (Exception e) {
					dialog = new CustomDatePickerDialog(this, onDateSetListener, 2000, 0, 1);
				}
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Index 0 is the year, 1 the month and 2 the day of the birthday's date part; a null birthday
	 * or a short date throws, and the caller catches that.
	 */
	private int getData(int type) throws Exception {
		String data = userInfo2.getBirthday().split(" ")[0];
		String[] date = data.split("-");
		return Integer.parseInt(date[type]);
	}
}
