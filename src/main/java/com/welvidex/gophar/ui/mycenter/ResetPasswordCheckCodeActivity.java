/*
 * Second step of a password reset: the user enters the six-digit SMS code and a new password twice
 * for the phone number passed in the intent extra "phoneNum". A 60-second TimeCount keeps the
 * resend button disabled after each send, and the resend button runs sendCheckCodeAsync again.
 * resetPassword validates the three fields in order and, when all pass, resetAsyncTask resets the
 * password, logs in with it and loads the user info, then hands them to the application and
 * finishes with RESULT_OK. Both background calls share one progress dialog field, and each task
 * field is non-null only while its task runs, which blocks duplicate requests.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvidex.datainterface.GopharClientException;
import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

import java.io.File;
import java.util.regex.Pattern;

public class ResetPasswordCheckCodeActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener{

	private Button btnRet;
	private String phoneNum;
	private EditText phoneIcode;
	private EditText password;
	private EditText confirmPassword;
	private TextView textView;
	private Button btnResend;
	/**
	 * Set from the resend click until onPostExecute or a dialog cancel clears it; onClick starts a
	 * new send only while it is null.
	 */
	private AsyncTask<Void, Void, Void> sendAsyncTask;
	/**
	 * Started in onCreate and again after each successful resend; cancelled in onDestroy.
	 */
	private TimeCount time;
	private String deviceId;
	private AsyncTask<Void, Void, Void> resetAsyncTask;
	private TitleView titleView;

	/**
	 * Shared by the send and reset flows: the dialog built last is the one that onPostExecute and
	 * onDestroy dismiss.
	 */
	private ProgressDialog resetProgressDialog;

	private String checkcode;
	/**
	 * Set by resetPassword before validation, because judegeConfirmPassword compares against this
	 * field rather than the password box.
	 */
	private String spassword;
	private String sconfirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_check_code_activity);
		titleView=(TitleView) findViewById(R.id.title_bar);
		titleView.setTitleWithBack("重置密码", new TitleView.OnLeftClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		phoneNum=getIntent().getStringExtra("phoneNum");
		deviceId = getLoginInfo().getDeviceId();
		btnRet= (Button) findViewById(R.id.btnRet);
		phoneIcode= (EditText) findViewById(R.id.phoneIcode);
		password= (EditText) findViewById(R.id.password);
		confirmPassword= (EditText) findViewById(R.id.confirmPassword);
		textView= (TextView) findViewById(R.id.textview);
		btnResend= (Button) findViewById(R.id.resend);
		textView.setVisibility(View.VISIBLE);
		btnResend.setOnClickListener(this);
		btnRet.setOnClickListener(this);
		confirmPassword.setOnEditorActionListener(this);	//执行动作进行重置密码
		// 60000 ms in total with 1000 ms ticks, so the button shows the whole seconds left,
		// updated once a second, for one minute.
		time = new TimeCount(60000, 1000);
		textView.setText("请输入" + phoneNum + "收到的短信验证码");
		// Stays disabled until TimeCount.onFinish enables it, so no new code can be requested
		// during the countdown.
		btnResend.setEnabled(false);
		time.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();  //回上级交互页面
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only action id 6 from the confirm-password keyboard submits; returning false for other
		// actions leaves them to default handling.
		if(6==actionId){
			resetPassword();
			return true;
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.resend){
			if(sendAsyncTask==null){
				dealSencodeProgressDialog();
				sendAsyncTask=sendCheckCodeAsync(phoneNum);
			}
		}else if(v.getId()==R.id.btnReturn){
			finish();
		}
		else if(v.getId()==R.id.btnRet){	//执行重置密码
			resetPassword();
		}
	}
	/**
	 * The validators run in order and stop at the first failure, so only one field shows an error
	 * and takes focus; an empty code plus a short password flags only the code.
	 */
	private void resetPassword(){
		checkcode=phoneIcode.getText().toString().trim();
		spassword=password.getText().toString().trim();
		sconfirmPassword=confirmPassword.getText().toString().trim();

		if(!judgePhonecode(checkcode)){
			phoneIcode.requestFocus();
		}else if(!judegePassword(spassword)){
			phoneIcode.clearFocus();
			password.requestFocus();
		}else if(!judegeConfirmPassword(sconfirmPassword)){
			password.clearFocus();
			confirmPassword.requestFocus();
		}else {
			// A second submit while a reset is still running is dropped.
			if(resetAsyncTask==null){
				dealregprogressDialog();
				resetAsyncTask=resetAsyncTask(phoneNum,checkcode,spassword);
			}
		}
	}
	private AsyncTask<Void, Void, Void> sendCheckCodeAsync(final String phonenumber){
		return new AsyncTask<Void, Void, Void>() {
			Exception e;
			@Override
			protected Void doInBackground(Void... params) {
				try {
					getAppClient().sendCheckCode(phonenumber,2);
				} catch (Exception e) {
					this.e = e;
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Cleared first so that the resend click guard opens again.
				sendAsyncTask=null;
				resetProgressDialog.dismiss();
				// An error whose message equals GopharClientException.errorToString(-11) is handled like success
				// and restarts the countdown. For -16 the countdown is not restarted, so resend
				// stays disabled until the screen is reopened.
				if (e == null|| TextUtils.equals(e.getMessage(), GopharClientException.errorToString(-11))) {
					btnResend.setEnabled(false);  //按钮变灰
					time.start();
				}
				else if (TextUtils.equals(e.getMessage(), GopharClientException.errorToString(-16))) {
					toastShortInfo(e.getMessage());
					btnResend.setEnabled(false);
				}
				else{
					toastShortInfo(e.getMessage());
				}
			}
		}.execute();
	}

	/**
	 * On a worker thread, runs the reset, a login with the new password, the token setup and the
	 * user-info fetch in that order; an exception at any step skips the rest and is kept in e. The
	 * login result is returned and becomes the token passed to processUserLogin.
	 */
	private AsyncTask resetAsyncTask(final String phonenum,final String checkcode,final String spassword){
		return new AsyncTask<Void,String,String>(){
			Exception e ;
			UserInfo2 userInfo2;
			@Override
			protected String doInBackground(Void... params) {
				String phoneText1=null;
				try {
					getAppClient().resetPassword(phonenum, checkcode, spassword);
					phoneText1= getAppClient().userLogin(phonenum, spassword,"2.4.6.1020");
					getAppClient().setToken(phoneText1);
					userInfo2 = getAppClient().getUserInfo2();
				} catch (Exception e) {
					this.e=e;
				}
				return phoneText1;
			}
			@Override
			protected void onPostExecute(String phoneText1) {
				resetAsyncTask=null;
				resetProgressDialog.dismiss();
				// On success the token, user info and phone number go to the application, and
				// RESULT_OK tells the caller that the reset finished.
				if(this.e==null){
					getGopharApplication().processUserLogin(phoneText1,userInfo2,phonenum);
					ResetPasswordCheckCodeActivity.this.setResult(RESULT_OK);
					finish();
				}
				else{
					toastShortInfo(e.getMessage());
				}
			}
		}.execute();
	}



	/**
	 * 验证码验证
	 */
	public Boolean judgePhonecode(String str){
		// Checks run empty, then length, then digits, so "12a456" passes the length check and
		// fails at the regex with the digit message.
		if(TextUtils.isEmpty(str)){
			CharSequence chars= Html.fromHtml("<font color='white'>验证码不能为空</font>");
			phoneIcode.setError(chars);
			return false;
		}
		else if(str.length()!=6){
			CharSequence chars= Html.fromHtml("<font color='white'>请输入6位验证码</font>");
			phoneIcode.setError(chars);
			return false;
		}
		else if(!str.matches("[0-9]{6}")){
			CharSequence chars= Html.fromHtml("<font color='white'>请输入6位数字验证码</font>");
			phoneIcode.setError(chars);
			return false;
		}
		return true;
	}
	/**
	 * 密码验证
	 */
	public Boolean judegePassword(String str){
		// Accepts 6 to 16 ASCII letters or digits of the trimmed text; for example "abc12" fails
		// the length rule and "abc_1234" fails the pattern.
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
		if(TextUtils.isEmpty(str)){
			CharSequence chars= Html.fromHtml("<font color='white'>密码不能为空</font>");
			password.setError(chars);
			return false;
		}
		else if(!(str.length()>=6 && str.length()<=16)){
			CharSequence chars= Html.fromHtml("<font color='white'>密码长度为6~16位</font>");
			password.setError(chars);
			return false;
		}
		else if(!pattern.matcher(str).matches()){
			CharSequence chars= Html.fromHtml("<font color='white'>密码只能是数字和字母</font>");
			password.setError(chars);
			return false;
		}
		return true;
	}
	/**
	 * 确认密码验证
	 */
	private boolean judegeConfirmPassword(String str){
		if(TextUtils.isEmpty(str)){
			CharSequence chars= Html.fromHtml("<font color='white'>请再次输入密码</font>");
			confirmPassword.setError(chars);
			return false;
		}
		else if(!str.equals(spassword)){
			CharSequence chars= Html.fromHtml("<font color='white'>两次密码输入不正确，请重新输入</font>");
			confirmPassword.setError(chars);
			password.setText("");
			confirmPassword.setText("");
			return false;
		}
		return true;
	}
	/**
	 * Updates the resend button during the countdown and enables it when time runs out; because it
	 * touches views, onDestroy cancels it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {   //计时完毕时触发
			btnResend.setText("重试发送");
			btnResend.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {  //计时过程显示
			// Integer division drops the fraction, e.g. 42700 ms left shows 42秒.
			btnResend.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	private void dealregprogressDialog(){
		View view=getLayoutInflater().inflate(R.layout.common_custom_progress_dialog,null);
		TextView textView1=(TextView)view.findViewById(R.id.message);
		textView1.setText("重置密码中,请稍后");

		resetProgressDialog=new ProgressDialog(this);
		// A back press cancels the reset task, so its onPostExecute does not run; the guard and
		// the dialog field are reset here instead.
		resetProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(resetAsyncTask!=null){
					resetAsyncTask.cancel(true);
					resetAsyncTask=null;
				}
				resetProgressDialog=null;
			}
		});
		resetProgressDialog.setCancelable(true);
		resetProgressDialog.setCanceledOnTouchOutside(false);
		resetProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		resetProgressDialog.show();
		// Set after show() so the custom layout replaces the content that ProgressDialog builds
		// when it is shown.
		resetProgressDialog.getWindow().setContentView(view);
	}

	private void dealSencodeProgressDialog(){
		View view=getLayoutInflater().inflate(R.layout.common_custom_progress_dialog,null);
		TextView textView1=(TextView)view.findViewById(R.id.message);
		textView1.setText("获取验证码中,请稍后");
		resetProgressDialog=new ProgressDialog(this);
		resetProgressDialog.setCanceledOnTouchOutside(false);
		resetProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				sendAsyncTask.cancel(true);
				sendAsyncTask=null;
				resetProgressDialog=null;
			}
		});
		resetProgressDialog.setCancelable(true);
		resetProgressDialog.setCanceledOnTouchOutside(false);
		resetProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		resetProgressDialog.show();
		resetProgressDialog.getWindow().setContentView(view);
	}
	@Override
	protected void onDestroy() {
		// Cancelling the timer and both tasks stops their callbacks from touching this activity's
		// views after it is gone, and the open dialog is dismissed with it.
		time.cancel();
		if (sendAsyncTask != null) {
			sendAsyncTask.cancel(true);
		}
		if (resetAsyncTask != null) {
			resetAsyncTask.cancel(true);
		}
		if (resetProgressDialog != null) {
			resetProgressDialog.dismiss();
		}
		super.onDestroy();
	}
	private void initQRCodeImage() {
		String imgPath = getExternalFilesDir(null) + "userInfo.png";
		File file = new File(imgPath);
		if (file.exists()){
			file.delete();
		}
	}
}
