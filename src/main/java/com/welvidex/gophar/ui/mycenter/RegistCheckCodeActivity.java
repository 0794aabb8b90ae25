/*
 * Collects a six-digit SMS code and a password entered twice for the phone number passed in the
 * launching Intent, then registers that number, logs it in and returns RESULT_OK to the caller.
 * onCreate starts a 60-second TimeCount that keeps the resend button disabled and shows the
 * countdown on it, and onFinish enables it again. Resend and register each run one AsyncTask at a
 * time, guarded by sendAsyncTask and regsiterAsyncTask being null. Both share the
 * regprogressDialog field for their progress dialog. onLocate keeps longitude and latitude
 * current, and registration sends whatever values they hold when the user submits.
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.welvidex.datainterface.GopharClientException;
import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

import java.io.File;

/**
 * 注册输入验证码
 */
public class RegistCheckCodeActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * 发送验证码AsyncTask
     */
    private AsyncTask<Void, Void, Void> sendAsyncTask;

    /**
     * 注册AsyncTask
     */
    private AsyncTask<Void, Void, Void> regsiterAsyncTask;

    private TextView textView;                                              //验证码提示
    private TitleView titleView;                                            //标题栏
    private Button btnResend;                                               //重新发送
    private Button btnReg;                                                  //注册按钮
    private EditText phoneIcode;                                            //手机验证码输入框
    private EditText password;                                              //密码输入框
    private EditText checkPassword;                                         //再次输入密码输入框
    /**
     * checkcode, spassword and scheckPasswored are refilled from the trimmed inputs on every
     * userReg call, and judegeCheckPassword reads the spassword field, so spassword must be set
     * before that check runs.
     */
    private String checkcode;                                               //手机验证码
    private String scheckPasswored;                                         //再次输入密码
    private String spassword;                                               //密码
    private String phoneNum;                                                //手机号
    private ProgressDialog regprogressDialog;                               //注册进度条显示Dialog
    /**
     * Read once in onCreate from the login info and sent with the registration request.
     */
    private String deviceId;                                                //登录设备唯一标识

    /**
     * 倒计时
     */
    private TimeCount time;

    //获取定位信息
    private LocationClient locationClient;

    //经纬度
    private double latitude = 0.0;
    /**
     * Both stay 0.0 until onLocate delivers a fix, so a registration submitted before any fix
     * sends 0.0 for each.
     */
    private double longitude = 0.0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_check_code_activity);
        titleView = (TitleView)findViewById(R.id.title_bar);
        titleView.setTitleWithBack("\u7528\u6237\u6ce8\u518c", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        // Location listening starts as the screen opens so a fix can arrive while the user types;
        // onDestroy unregisters the receiver.
        registerLocateReceiver();
        startLocateService();

        // The number comes from the "phoneNum" extra and is used as is for the prompt text,
        // resends and registration, with no format check on this screen.
        phoneNum = getIntent().getStringExtra("phoneNum");
        deviceId = getLoginInfo().getDeviceId();
        btnReg = (Button) findViewById(R.id.btnReg);
        phoneIcode = (EditText) findViewById(R.id.phoneIcode);
        password = (EditText) findViewById(R.id.password);
        checkPassword = (EditText) findViewById(R.id.checkPassword);
        textView = (TextView) findViewById(R.id.textview);
        btnResend = (Button) findViewById(R.id.resend);
        textView.setVisibility(View.VISIBLE);
        textView.setText("\u8bf7\u8f93\u5165" + phoneNum + "\u6536\u5230\u7684\u9a8c\u8bc1\u7801");
        btnResend.setOnClickListener(this);
        btnReg.setOnClickListener(this);
        checkPassword.setOnEditorActionListener(this);

        //当该TimeCount被实例化之后，立即倒计时1分钟，然后首先设置重新发送不可按
        time = new TimeCount(60000, 1000);
        // Resend starts disabled and the timer runs 60000 ms with a tick every 1000 ms; when it
        // finishes, onFinish enables the button again.
        btnResend.setEnabled(false);
        time.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isprocessed;
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                userReg();
                isprocessed = true;
                break;
            default:
                isprocessed = false;
                break;
        }
        return isprocessed;
    }

    @Override
    public void onLocate(double longitude, double latitude, String address) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public void onClick(View v) {
        // A resend click while a send is still running is ignored; the dialog is created before
        // the task starts so onPostExecute has a dialog to dismiss.
        if (v.getId() == R.id.resend) {
            if (sendAsyncTask == null) {
                dealSencodeProgressDialog();
                sendAsyncTask = sendCheckCodeAsync(phoneNum);
            }
        } else if (v.getId() == R.id.btnReg) {
            userReg();
        }
    }


    /**
     * Checks the code, then the password, then the confirmation, and stops at the first failure
     * with focus on the field to fix. A mismatched confirmation clears both password fields so
     * both must be typed again. Only when all three pass and no registration is running does it
     * show the dialog and start the request with the current coordinates.
     */
    private void userReg() {
        checkcode = phoneIcode.getText().toString().trim();
        spassword = password.getText().toString().trim();
        scheckPasswored = checkPassword.getText().toString().trim();
        if (!judgePhonecode(checkcode)) {
            phoneIcode.requestFocus();
        } else if (!judegePassword(spassword)) {
            phoneIcode.clearFocus();
            password.requestFocus();
        } else if (!judegeCheckPassword(scheckPasswored)) {
            password.getText().clear();
            checkPassword.getText().clear();
            checkPassword.clearFocus();
            password.requestFocus();
        } else {
            //都符合的话就直接提交给服务器注册了
            if (regsiterAsyncTask == null) {
                dealregprogressDialog();
                regsiterAsyncTask = regsiterTask(deviceId, phoneNum, checkcode, spassword, longitude, latitude);
            }
        }
    }


    /**
     * Requests a new code with type 1 on a background thread and keeps any exception in e for
     * onPostExecute on the UI thread; the task is started here and returned so the caller can
     * track and cancel it.
     */
    private AsyncTask<Void, Void, Void> sendCheckCodeAsync(final String phonenumber) {
        return new AsyncTask<Void, Void, Void>() {

            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().sendCheckCode(phonenumber, 1);
                } catch (Exception ex) {
                    e = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Clearing the reference first lets the next resend click start a new task,
                // whatever the outcome below.
                sendAsyncTask = null;
                regprogressDialog.dismiss();
                // An error whose message equals errorToString(-11) takes the same path as success and
                // restarts the countdown. A message equal to errorToString(-16) disables resend without
                // restarting the timer, so the button stays disabled on this screen.
                if (e != null && !GopharClientException.errorToString(-11).equals(e.getMessage())) {
                    if (GopharClientException.errorToString(-16).equals(e.getMessage())) {
                        toastShortInfo(e.getMessage());
                        btnResend.setEnabled(false);
                    } else {
                        // Other errors only show the message; the button keeps its enabled state,
                        // since it could only be clicked while enabled.
                        toastShortInfo(e.getMessage());
                    }
                } else {
                    btnResend.setEnabled(false);
                    time.start();
                }
            }
        }.execute();
    }

    //注册
    private AsyncTask regsiterTask(final String deviceId, final String phonenum, final String checkcode, final String spassword,
                                   final double longitude, final double latitude) {
        // Runs registration, login with the same phone and password, setToken and the profile
        // fetch in that order on one background thread. The first exception stops the chain and is
        // kept in e. loginId is null if login was not reached.
        return new AsyncTask<Void, String, String>() {

            Exception e;
            UserInfo2 userInfo2;

            @Override
            protected String doInBackground(Void... params) {
                String loginId = null;
                try {
                    getAppClient().userReg(deviceId, phonenum, checkcode, spassword, longitude, latitude);
                    loginId = getAppClient().userLogin(phonenum, spassword, "2.4.6.1020");
                    getAppClient().setToken(loginId);
                    userInfo2 = getAppClient().getUserInfo2();
                } catch (Exception ex) {
                    e = ex;
                }
                return loginId;
            }

            @Override
            protected void onPostExecute(String loginId) {
                regsiterAsyncTask = null;
                regprogressDialog.dismiss();
                // On success the application records the login with the fetched profile and phone,
                // and RESULT_OK tells the caller registration is done. On any error only the
                // message is shown and the form stays open for another try.
                if (e == null) {
                    getGopharApplication().processUserLogin(loginId, userInfo2, phonenum);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }


    //判断手机验证码
    public Boolean judgePhonecode(String phonecode) {
        // Checks emptiness, then a length of exactly 6, then all digits, and sets the error on the
        // code field at the first failure. For example "12345" fails on length, while "12a456"
        // passes the length check and fails the digit pattern.
        boolean isPhonecode;
        if (TextUtils.isEmpty(phonecode)) {
            CharSequence codeinfo = Html.fromHtml("<font color='white'>\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a</font>");
            phoneIcode.setError(codeinfo);
            isPhonecode = false;
        } else if (phonecode.length() != 6) {
            CharSequence codeinfo = Html.fromHtml("<font color='white'>\u8bf7\u8f93\u51656\u4f4d\u9a8c\u8bc1\u7801</font>");
            phoneIcode.setError(codeinfo);
            isPhonecode = false;
        } else if (!phonecode.matches("[0-9]{6}")) {
            CharSequence codeinfo = Html.fromHtml("<font color='white'>\u8bf7\u8f93\u51656\u4f4d\u6570\u5b57\u9a8c\u8bc1\u7801</font>");
            phoneIcode.setError(codeinfo);
            isPhonecode = false;
        } else {
            isPhonecode = true;
        }
        return isPhonecode;
    }

    //判断密码
    public Boolean judegePassword(String spassword) {
        // Accepts 6 to 16 characters of any kind after trimming: 5 characters fail, 16 pass and 17
        // fail.
        boolean isPassword;
        if (TextUtils.isEmpty(spassword)) {
            CharSequence passwordinfo = Html.fromHtml("<font color='white'>\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a</font>");
            password.setError(passwordinfo);
            isPassword = false;
        } else if (spassword.length() < 6 || spassword.length() > 16) {
            CharSequence passwordinfo = Html.fromHtml("<font color='white'>\u5bc6\u7801\u957f\u5ea6\u4e3a6~16\u4f4d</font>");
            password.setError(passwordinfo);
            isPassword = false;
        } else {
            isPassword = true;
        }
        return isPassword;
    }

    //判断两次输入的密码
    public Boolean judegeCheckPassword(String scheckPasswored) {
        // Compares the argument with the spassword field set by userReg. The error is shown on the
        // password field, not on the confirmation field.
        boolean isCheckPassword;
        if (!scheckPasswored.equals(spassword)) {
            CharSequence checkpasswordinfo = Html.fromHtml("<font color='white'>\u4e24\u6b21\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165</font>");
            password.setError(checkpasswordinfo);
            isCheckPassword = false;
        } else {
            isCheckPassword = true;
        }
        return isCheckPassword;
    }


    /**
     * 注册中dialog显示
     */
    private void dealregprogressDialog() {
        // Builds a cancelable spinner dialog that ignores touches outside it. Cancelling it with
        // back cancels and forgets the registration task, then drops the dialog reference. The
        // custom layout is put into the window after show(), replacing the default ProgressDialog
        // content.
        View view = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        TextView tv = (TextView) view.findViewById(R.id.message);
        tv.setText("\u6ce8\u518c\u4e2d,\u8bf7\u7a0d\u540e");
        regprogressDialog = new ProgressDialog(this);
        regprogressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (regsiterAsyncTask != null) {
                    regsiterAsyncTask.cancel(true);
                    regsiterAsyncTask = null;
                }
                regprogressDialog = null;
            }
        });
        regprogressDialog.setCancelable(true);
        regprogressDialog.setCanceledOnTouchOutside(false);
        regprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        regprogressDialog.show();
        regprogressDialog.getWindow().setContentView(view);
    }

    /**
     * 验证码获取中dialog显示
     */
    private void dealSencodeProgressDialog() {
        // Same dialog setup as for registration, but cancelling it stops the send task. It also
        // assigns regprogressDialog, so onPostExecute and onDestroy dismiss whichever of the two
        // dialogs was created last.
        View view = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        TextView tv = (TextView)view.findViewById(R.id.message);
        tv.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801\u4e2d,\u8bf7\u7a0d\u540e");
        regprogressDialog = new ProgressDialog(this);
        regprogressDialog.setCanceledOnTouchOutside(false);
        regprogressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (sendAsyncTask != null) {
                    sendAsyncTask.cancel(true);
                    sendAsyncTask = null;
                }
                regprogressDialog = null;
            }
        });
        regprogressDialog.setCancelable(true);
        regprogressDialog.setCanceledOnTouchOutside(false);
        regprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        regprogressDialog.show();
        regprogressDialog.getWindow().setContentView(view);
    }

    /**
     * 倒计时
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After the countdown the label changes to the retry text and the button becomes
            // clickable again.
            btnResend.setText("\u91cd\u8bd5\u53d1\u9001");
            btnResend.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59999 ms left shows 59 followed by the
            // suffix string.
            btnResend.setText(millisUntilFinished / 1000 + "\u79d2");
        }
    }


    /**
     * 清除二维码图片
     */
    private void initQRCodeImage() {
        // Deletes the file at the path made of the external files directory string followed
        // directly by "userInfo.png", when that file exists.
        String s = getExternalFilesDir(null) + "userInfo.png";
        File file = new File(s);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from touching the button after
        // destruction. Then pending tasks are cancelled, the current dialog is dismissed and the
        // location receiver is unregistered, all before super.onDestroy.
        time.cancel();
        if (sendAsyncTask != null) {
            sendAsyncTask.cancel(true);
        }
        if (regsiterAsyncTask != null) {
            regsiterAsyncTask.cancel(true);
        }
        if (regprogressDialog != null) {
            regprogressDialog.dismiss();
        }
        unregisterLocateReceiver();
        super.onDestroy();
    }
}
