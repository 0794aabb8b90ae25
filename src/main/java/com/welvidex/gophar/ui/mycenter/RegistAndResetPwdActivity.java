/*
 * One Android screen handles both phone-number registration and password reset, picked by an int
 * intent extra under KEY_TYPE. Requesting an SMS code starts a background task that checks whether
 * the account exists as the mode requires, applies a 60-second per-phone resend gap kept in static
 * maps, sends the code and starts a 60-second countdown. Committing validates the three fields,
 * then a second task registers or resets, logs in, fetches user info and hands the result to the
 * application before finishing with RESULT_OK. Location callbacks fill the coordinates sent at
 * registration, and onDestroy cancels pending tasks, the timer and the dialog.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.datainterface.GopharClient;
import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

import java.util.Calendar;
import java.util.HashMap;

public class RegistAndResetPwdActivity extends BaseActivity implements  View.OnClickListener,TitleView.OnLeftClickListener,
		View.OnTouchListener {
	/**
	 * The value stored under KEY_TYPE selects the mode; a missing extra reads as 0, which matches
	 * neither code, so neither mode branch runs.
	 */
	public static final String KEY_TYPE = "type" ;
	public static final int CODE_REGIST = 11111;
	public static final int CODE_RESET = 22222;
	private int type ;	//页面类型：注册或重置密码

	private TitleView titleView;
	private Button btnCommit ;
	private TextView txtUserAgreement;

	private EditText editPhoneNum;//手机号码
	private EditText editCheckCode;//验证码
	private EditText editPwd;//密码
	private CheckBox checkBox;
	private ProgressDialog dlgCheck;
	
	private ImageView imgShowPwd;//显示密码
	
	private TextView btnCheckCode;//获取验证码
	private TextView txtTimeCount;//计时文本
	/**
	 * Both stay 0.0 until onLocate fires; the commit click passes whatever values are current at
	 * that moment.
	 */
	private double latitude =0.0,longitude=0.0;



	private TimeCount timeCount;//获取验证码计时
	/**
	 * Each task field doubles as an in-flight guard: non-null means a task is running, and it is
	 * reset to null in onPostExecute, onDestroy and (for the check task only) the dialog's cancel
	 * listener.
	 */
	private AsyncTask checkUserAccountTask;//校验账号并发送验证码
	private AsyncTask regsiterAsyncTask;		//异步注册任务

	/**
	 * Static, so they are shared by every instance of this activity for the life of the process;
	 * keyed by phone number with the last send time in millis, one map per mode so a registration
	 * send does not block a reset send.
	 */
	private static HashMap<String , Long> sendRegistCodeMap =new HashMap<String , Long>();
	private static HashMap<String , Long> sendResetPassWordCodeMap =new HashMap<String , Long>();

	/**
	 * Sending is allowed if nothing was recorded, if the clock went backwards, or if strictly more
	 * than 60000 ms passed; e.g. sent at 100000, a request at 150000 gives 50000 and is refused,
	 * while 160001 is allowed.
	 */
	private static boolean canSendCode(String phone, HashMap<String , Long> map){
		Long time = map.get(phone);
		Long current = Calendar.getInstance().getTimeInMillis();
		return time == null || current < time || (current-time) > 60000l;
	}
	/**
	 * Called only after sendCheckCode returned without throwing, so a failed send does not start
	 * the 60-second gap.
	 */
	private static void addSendCode(String phone, HashMap<String , Long> map){
		map.put(phone,Calendar.getInstance().getTimeInMillis());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning here skips setContentView, so none of the view fields are set.
		if (!isInitialized()) {
			return;
		}
		setContentView(R.layout.mycenter_register_activity);
		// Paired with unregisterLocateReceiver in onDestroy.
		registerLocateReceiver();
		startLocateService();

		titleView = (TitleView)findViewById(R.id.title_bar);
		titleView.setTitleWithBack("用户注册", this);

		txtUserAgreement = (TextView)findViewById(R.id.txtUserAgreement);
		editPhoneNum = (EditText)findViewById(R.id.editPhoneNum);
		editCheckCode = (EditText)findViewById(R.id.edit_check_code);
		
		
		editPwd = (EditText)findViewById(R.id.edit_pwd);
		

		btnCommit = (Button)findViewById(R.id.btn_commit);
		checkBox = (CheckBox)findViewById(R.id.checkAccept);
		btnCheckCode = (TextView)findViewById(R.id.btn_check_code);
		imgShowPwd = (ImageView)findViewById(R.id.img_show_pwd);
		txtTimeCount = (TextView) findViewById(R.id.txt_time_count);
		agreementView = findViewById(R.id.user_agreement_view);

		
		imgShowPwd.setOnTouchListener(this);
		
		// The commit button is enabled only while the agreement box is checked; both modes check
		// it below, so the button starts enabled even in reset mode where the agreement row is
		// hidden.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(checkBox.isChecked()){
					btnCommit.setEnabled(true);
				}else{
					btnCommit.setEnabled(false);
				}
			}
		});
		
		btnCheckCode.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		txtUserAgreement.setOnClickListener(this);
		// 60 s total with one tick per second, matching the 60000 ms resend gap in canSendCode.
		timeCount = new TimeCount(60000, 1000);	
		type = getIntent().getIntExtra(KEY_TYPE, 0);

		if(type == CODE_REGIST){
			titleView.setTitleWithBack("用户注册", this);
			btnCommit.setText("注 册");
			agreementView.setVisibility(View.VISIBLE);
			checkBox.setChecked(true);
		}else if(type == CODE_RESET){
			titleView.setTitleWithBack("重置密码", this);
			btnCommit.setText("重置密码");
			agreementView.setVisibility(View.GONE);
			checkBox.setChecked(true);
		}
	}
	
	
	
	@Override
	public void onClick() {
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Shows the password as plain text while the eye icon is held and masks it again on
		// release; returning true consumes the event so the icon keeps receiving the later UP
		// event.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:				//提交注册
			String deviceId = getLoginInfo().getDeviceId();
			String phonenum = getEditText(editPhoneNum);
			String checkCode = getEditText(editCheckCode);
			String spassword = getEditText(editPwd);

			boolean r=checkUserInput(phonenum, checkCode, spassword);
			// A second tap while a registration task is running is ignored because the guard field
			// is still set.
			if (r && regsiterAsyncTask==null) {
				regsiterAsyncTask = regsiterAndResetPwdTask(deviceId, phonenum, checkCode, spassword,longitude,latitude);
			}
			
			break;
		case R.id.txtUserAgreement:		//用户协议
			Intent intent = new Intent();
			intent.setClass(this, UserAgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_check_code:		//获取验证码
			String phoneNum = getTextPhoneNum();
			// getTextPhoneNum has already shown the error and focused the field when it returns
			// null.
			if(phoneNum == null){
				return;
			}
			// The progress dialog is created only when a new task actually starts.
			if(checkUserAccountTask ==null){
				dlgCheckProgressDialog();
				checkUserAccountTask = checkUserAccountAsyncTask(phoneNum);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLocate(double longitude, double latitude, String address) {
		this.longitude = longitude;
		this.latitude  = latitude;
	}


	/**
	 * 校验注册输入项是否正确
	 */
	private boolean checkUserInput(String phonenum, String checkCode,
			String spassword) {
		// Whole-string match: 11 digits, first 1, second 3 to 9; "13812345678" passes,
		// "12812345678" fails. Checks run in order and stop at the first failing field, so only
		// one error is shown at a time.
		String pattern = "[1][3456789]\\d{9}";
		boolean r  =true;
		if (!phonenum.matches(pattern))
		{
			r = false;
			setEditerror(editPhoneNum, "请输入11位正确的手机号码");
		}else if(checkCode.length() 
				< 6){
			r = false;
			setEditerror(editCheckCode, "请输入6位短信验证码");
		}else if(spassword.length() 
				< 6 || spassword.length() > 16){
			r = false;
			setEditerror(editPwd, "请输入6~16位密码");
		}
		return r;
	}
	
	/**
	 * Returns the trimmed text and writes it back into the field, so the user sees exactly what is
	 * validated and sent.
	 */
	private String getEditText(EditText editText) {
		if(editText==null){
			return  null;
		} else{
			String strValue=editText.getText().toString().trim();
			editText.setText(strValue);
			return strValue;
		}
	}


	private View agreementView;	
	
	
	private AsyncTask checkUserAccountAsyncTask(final String phoneNum){
		// Account-state and throttle failures are thrown as exceptions inside doInBackground so
		// that onPostExecute can show their message as a toast.
		AsyncTask checkTask = new AsyncTask<Void, Void, Void>(){
			private Exception e;
			@Override
			protected Void doInBackground(Void ... params) {
				try {
					if(type == CODE_REGIST){
						int status = getAppClient().checkUserAccount(phoneNum);		//未注册
						// Registration requires ACCOUNT_STATUS_NOT_EXIST; reset accepts any other
						// status.
						if (status != GopharClient.ACCOUNT_STATUS_NOT_EXIST){
							throw new Exception("该手机号码已注册");
						}
						if(!canSendCode(phoneNum, sendRegistCodeMap))
							throw new Exception("验证码发送太频繁");
						getAppClient().sendCheckCode(phoneNum,1);
						addSendCode(phoneNum, sendRegistCodeMap);
					}else if(type == CODE_RESET){
						int status = getAppClient().checkUserAccount(phoneNum);		//未注册
						if (status == GopharClient.ACCOUNT_STATUS_NOT_EXIST){
							throw new Exception("该手机号码未注册");
						}
						if(!canSendCode(phoneNum, sendResetPassWordCodeMap))
							throw new Exception("验证码发送太频繁");
						getAppClient().sendCheckCode(phoneNum,2);
						addSendCode(phoneNum, sendResetPassWordCodeMap);
					}
				} catch (Exception e_) {
					this.e = e_;
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Clearing the guard first lets the user request again after an error; on success
				// the request button is swapped for the countdown text.
				checkUserAccountTask = null;
				dlgCheck.dismiss();
				if(e == null){
					btnCheckCode.setVisibility(View.GONE);
					txtTimeCount.setVisibility(View.VISIBLE);
					timeCount.start();	
				}else{
					toastShortInfo(e.getMessage());
				}
			}
		}.execute();
		return checkTask;
	}
	
	private AsyncTask regsiterAndResetPwdTask(final String deviceId, final String phonenum,
                                              final String checkcode, final String spassword,
                                              final double longitude, final double latitude){
		// The dialog's cancel listener clears only checkUserAccountTask, so dismissing it during
		// this task leaves the task and its guard in place.
		dlgCheckProgressDialog();
		AsyncTask registerTask = new AsyncTask<Void, String, UserInfo2>(){
			Exception e;
			String token;
			@Override
			protected UserInfo2 doInBackground(
					Void... params) {
				try {
					if(type == CODE_REGIST){
						getAppClient().userReg(deviceId, phonenum, checkcode, spassword,longitude,latitude);
					}else if(type ==CODE_RESET){
						getAppClient().resetPassword(phonenum, checkcode, spassword);
					}
					// In either mode the user is then logged in with the password just entered,
					// and the token is set on the client before getUserInfo2 is called.
					token = getAppClient().userLogin(phonenum, spassword,  "2.4.6.1020");
					getAppClient().setToken(token);
					return getAppClient().getUserInfo2();
				} catch (Exception e) {
					this.e = e;
					return null;
				}
			}
			@Override
			protected void onPostExecute(UserInfo2 userInfo2) {
				regsiterAsyncTask = null;
				dlgCheck.dismiss();
				if(e == null){
					// The caller receives RESULT_OK only on this success path; failures keep the
					// screen open with a toast.
					getMyApplication().processUserLogin(token, userInfo2, phonenum);
					setResult(RESULT_OK);
					finish();
				}else{
					toastShortInfo(e.getMessage());
				}
			}
		}.execute();
		return registerTask;
	}
		
	/**
	 * 校验手机号码
	 * 
	 */
	
	public String getTextPhoneNum() 
	{	
		       String phoneNum = editPhoneNum.getText().toString().trim();
		       this.editPhoneNum.setText(phoneNum);
		       String telRegex = "[1][3456789]\\d{9}";
				// Empty and malformed numbers get different string resources as their error text.
				if (TextUtils.isEmpty(phoneNum)){
					setEditerror(editPhoneNum, getResources().getString(R.string.erroruserFormat1));
					phoneNum=null;
				}
				else if (!phoneNum.matches(telRegex)){
					setEditerror(editPhoneNum, getResources().getString(R.string.erroruserFormat2));
					phoneNum=null;
				}
		   return phoneNum;     	
	} 
	
	private void setEditerror(EditText editText, String errorinfo) 
    {    
  	   // 将提示的文字设置为白色    	   
	   CharSequence errorTxt = Html.fromHtml("<font color='white'>"+errorinfo+"</font>");  
       editText.setError(errorTxt);
       editText.requestFocus();
	}
	
	
	/**
	 * 销毁多线程
	 */
	@Override
	protected void onDestroy() {
		unregisterLocateReceiver();
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the guards are
		// cleared here rather than there.
		if(checkUserAccountTask !=null){
			checkUserAccountTask.cancel(true);
			checkUserAccountTask = null;
		}
		if(regsiterAsyncTask !=null){
			regsiterAsyncTask.cancel(true);
			regsiterAsyncTask = null;
		}
		if(timeCount !=null){
			timeCount.cancel();
		}
		if(dlgCheck !=null){
			dlgCheck.dismiss();
		}
		// peekDecorView returns null if the window decor was never created, in which case there is
		// no keyboard to hide.
		View view = getWindow().peekDecorView();  
        if (view != null) 
        {           
           // 获得InputMethodManager对象  
           InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);          
           // 隐藏软键盘  
           inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
        }  

		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		//左上角退出
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class TimeCount extends CountDownTimer {		//倒计时
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
 
		@Override
		public void onFinish() {//计时完毕时触发
			// After the first countdown the button reads as a resend label and becomes visible
			// again.
			btnCheckCode.setText("重新发送");
			txtTimeCount.setVisibility(View.GONE);
			btnCheckCode.setVisibility(View.VISIBLE);
			
		}
	 
		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			// Integer division truncates, e.g. 42700 ms left shows 42.
			txtTimeCount.setText(millisUntilFinished /1000 + "秒后重新发送");
		}
	}
	
	/**
	 * Each call builds a new dialog and replaces the dlgCheck reference.
	 */
	private void dlgCheckProgressDialog() {
		View view = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
		TextView textView = (TextView)view.findViewById(R.id.message);
		textView.setText("正在处理,请稍后");
		
		
		dlgCheck = new ProgressDialog(this);
		// Back can cancel the dialog, but touching outside it cannot.
		dlgCheck.setCancelable(true);
		dlgCheck.setCanceledOnTouchOutside(false);
		dlgCheck.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (checkUserAccountTask != null) {
					checkUserAccountTask.cancel(true);
					checkUserAccountTask = null;
				}
			}
		});
		dlgCheck.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlgCheck.show();
		// Set after show(), once the dialog has built its own layout, so the custom view replaces
		// it.
		dlgCheck.getWindow().setContentView(view);
	}
}
