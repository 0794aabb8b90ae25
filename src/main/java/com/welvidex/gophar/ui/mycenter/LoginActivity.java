/*
 * Collects a phone number and password, checks them on the device, then signs in on a background
 * task that gets a token and then the user's info; on success both go to the application and the
 * screen closes with RESULT_OK. The task field is the guard that allows one login at a time: it is
 * cleared when the task finishes, when the progress dialog is cancelled, or when the screen is
 * destroyed. The register and reset-password links open another screen for a result with request
 * code 1234, and a RESULT_OK from there also closes this screen with RESULT_OK. Focus changes
 * re-check each field as the user moves between them.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;

public class LoginActivity extends BaseActivity implements
		OnFocusChangeListener, OnClickListener, OnEditorActionListener {
	private Button btnReturn;
	private TextView btnRegister, resetPassword;
	private FrameLayout btnLogin;
	private EditText editAccount, editPassword;
	private Drawable mIconClear;

	private String phoneNumber;
	private String password;
	private ProgressDialog dlgLogin;
	/**
	 * Non-null while a login request is in flight; userLogin only starts a new task when this is
	 * null, so repeated taps or Done presses send one request.
	 */
	private AsyncTask task;
	/** 用户令牌 */
	private String mToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When isInitialized() is false, no layout is set and no listeners are attached.
		if (isInitialized()) {
			setContentView(R.layout.mycenter_login_activity);
			editAccount = (EditText) findViewById(R.id.editAccount);
			editPassword = (EditText) findViewById(R.id.editPassword);
			btnRegister = (TextView) findViewById(R.id.btnRegister);
			btnLogin = (FrameLayout) findViewById(R.id.btn_login);
			btnReturn = (Button) findViewById(R.id.btnReturn);
			resetPassword = (TextView) findViewById(R.id.reset_password);

			btnLogin.setOnClickListener(this);
			btnReturn.setOnClickListener(this);
			btnRegister.setOnClickListener(this);
			resetPassword.setOnClickListener(this);
			// Lets the keyboard's Done action on the password field start a login through
			// onEditorAction.
			editPassword.setOnEditorActionListener(this);

			// 焦点监听的处理
			editAccount.setOnFocusChangeListener(this);
			editPassword.setOnFocusChangeListener(this);

			// Pre-fills the last stored account, with null shown as an empty field.
			String account = getLoginInfo().getAccount();
			editAccount.setText(account == null ? "" : account);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the register and reset-password launches use 1234; only RESULT_OK is passed on, and
		// any other result leaves this screen open.
		if (requestCode == 1234) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the in-flight task means onPostExecute does not run for a destroyed screen,
		// so the dialog is not touched and no result is delivered.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		if (dlgLogin != null && dlgLogin.isShowing()) {
			dlgLogin.dismiss();
		}
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			userLogin();
		} else if (v.getId() == R.id.btnRegister) {
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), RegistAndResetPwdActivity.class);
			// The two launches differ only in the "type" extra: 11111 here, 22222 for
			// reset-password below.
			intent.putExtra("type", 11111);
			startActivityForResult(intent, 1234);
		}else if (v.getId() == R.id.reset_password){
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), RegistAndResetPwdActivity.class);
			intent.putExtra("type", 22222);
			startActivityForResult(intent, 1234);
		}

		// This is a separate check outside the else-if chain; leaving this way sets no result, so
		// the caller sees RESULT_CANCELED.
		if (v.getId() == R.id.btnReturn) {
			// 关闭键盘
			closeKeyBoard();
			finish();// 关闭当前界面
		}
	}

	/**
	 * 用户登录
	 */
	private void userLogin() {
		// Both getters trim and write the trimmed text back, so the fields show exactly what is
		// checked and sent.
		phoneNumber = getAccount();
		password = getPassword();// 输入的密码
		// Checks run in order and stop at the first failure, which gets the error and the focus;
		// e.g. "13812345678" with password "abc12" passes the phone check and fails the 6–16
		// length check.
		if (phoneNumber.equals("")) {
			editAccount.setError("请输入账号");
			editAccount.requestFocus();
		} else if (!isPhoneNum(phoneNumber)) {
			editAccount.setError("请输入11位正确的手机号码");
			editAccount.requestFocus();
		} else if (password.equals("")) {
			editPassword.setError("请输入密码");
			editPassword.requestFocus();
		} else if (password.length() < 6 || password.length() > 16) {
			editPassword.setError("密码格式错误");
			editPassword.requestFocus();
		}else {
			if (task == null) {
				dealLoginProgressDialog();
				task = userLoginAsyncTask();
			}
		}
	}

	/**
	 * 判断是否保存密码
	 * 
	 * @return 是否保存密码
	 */
	private boolean isSavePassword() {
		// The preferences file is named after Class.toString, e.g. "class
		// com.welvidex.gophar.ui.mycenter.LoginActivity". An unset flag reads as true.
		SharedPreferences preferences = getSharedPreferences(getClass()
				.toString(), Context.MODE_PRIVATE);
		return preferences.getBoolean("savePassword", true);
	}

	/**
	 * 校验是否是手机号
	 * 
	 * @param phone
	 * @return
	 */
	private boolean isPhoneNum(String phone) {
		// The pattern must match the whole string: 11 digits, first digit 1, second digit 3–9;
		// "13812345678" passes, "12812345678" fails.
		return phone != null && phone.matches("[1][3456789]\\d{9}");
	}

	/**
	 * 用户登录异步任务
	 */
	private AsyncTask userLoginAsyncTask() {
		return new AsyncTask<Void, String, UserInfo2>() {
			// Holds whatever the login steps threw, read on the UI thread in onPostExecute to
			// choose between success and failure.
			Exception e;

			@Override
			protected UserInfo2 doInBackground(Void... params) {
				UserInfo2 userInfo2 = null;
				try {
					// Login, installing the token on the client, then fetching user info run in
					// that order; if any step throws, the later steps are skipped.
					mToken = getAppClient().userLogin(phoneNumber, password, "2.4.6.1020");
					getAppClient().setToken(mToken);
					userInfo2 = getAppClient().getUserInfo2();
				} catch (Exception e) {
					this.e = e;
				}
				return userInfo2;
			}

			@Override
			protected void onPostExecute(UserInfo2 result) {
				// Cleared first so that after a failure the user can retry and userLogin will
				// start a new task.
				task = null;
				dlgLogin.dismiss();
				if (e == null) {
					getMyApplication().processUserLogin(mToken, result, phoneNumber);
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					// On failure the entered values stay in place and only the exception message
					// is shown.
					toastLongInfo(e.getMessage());
				}
			}

		}.execute();
	}

	/**
	 * 处理登录进度对话框逻辑
	 */
	private void dealLoginProgressDialog() {
		View view = getLayoutInflater().inflate(
				R.layout.common_custom_progress_dialog, null);
		TextView message = (TextView) view.findViewById(R.id.message);

		message.setText("登录中,请稍后");

		dlgLogin = new ProgressDialog(this);
		// The back key cancels the dialog, and the cancel listener also cancels the task, but
		// touching outside does nothing.
		dlgLogin.setCancelable(true);
		dlgLogin.setCanceledOnTouchOutside(false);
		dlgLogin.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (task != null) {
					task.cancel(true);
					task = null;
				}
			}
		});
		dlgLogin.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlgLogin.show();
		// The custom layout with the message replaces the dialog's content only after show().
		dlgLogin.getWindow().setContentView(view);

	}

	private void setEditerror(EditText editText, String errorinfo) {
		CharSequence error = Html.fromHtml("<font color='white'>" + errorinfo
				+ "</font>");
		editText.setError(error);
		editText.requestFocus();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only Done triggers a login; other actions return false so the system handles them as
		// usual.
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			userLogin();
			return true;
		}
		return false;
	}

	private void closeKeyBoard() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputmanger != null)
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private String getAccount() {
		String account = editAccount.getText().toString().trim();
		editAccount.setText(account);
		return account;
	}

	private String getPassword() {
		String pwd = editPassword.getText().toString().trim();
		editPassword.setText(pwd);
		return pwd;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// 焦点监听
		String account = getAccount();
		String pwd = getPassword();
		if (v.getId() == R.id.editAccount) {
			if (!account.equals("") && !isPhoneNum(account)) {
				editAccount.setError("请输入11位正确的手机号码");
			}
		} else if (v.getId() == R.id.editPassword) {
			// Uses the same 6–16 length range as userLogin.
			if (!pwd.equals("") && (pwd.length() < 6 || pwd.length() > 16)) {
				editPassword.setError("密码错误");
			}
		}
	}
}
