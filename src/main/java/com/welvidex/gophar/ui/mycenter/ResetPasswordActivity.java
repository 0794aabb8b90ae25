/*
 * Asks for a phone number and checks its format, then on a background thread confirms the account
 * exists and requests a reset code before opening ResetPasswordCheckCodeActivity for that number.
 * A static map of last-send times limits code requests to one per phone per minute, shared by all
 * instances in the process. A throttled request skips the send but still moves on to the next
 * screen. When that screen returns RESULT_OK under request code 7777, this activity returns
 * RESULT_OK too and finishes. Only one check task runs at a time, tracked by checkUserAccountTask.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvidex.datainterface.GopharClient;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 忘记密码-重置密码activity
 */
public class ResetPasswordActivity extends BaseActivity {

    static final int CONTAINER_ID = R.id.container;

    private EditText editPhoneNum;
    private ProgressDialog dlgCheck;
    private TitleView titleView;
    private AsyncTask checkUserAccountTask;

    /**
     * Maps each phone number to the time in ms of its last send that did not throw; being static,
     * it outlives any single activity.
     */
    private static HashMap<String, Long> sendCodeMap = new HashMap<String, Long>();

    //发送验证码间隔时间
    private static final long SEND_CHECK_CODE_INTERVAL_TIME = 1 * 60 * 1000;

    /**
     * Returns true when no send is recorded, when more than 60000 ms have passed, or when the
     * clock now reads earlier than the stored time. For example, with 1000 stored, a now of 50000
     * gives 49000, which is not over 60000, so false; a now of 62000 gives 61000, so true.
     */
    private static boolean canSendCode(String phone) {
        Long crttime = sendCodeMap.get(phone);
        Long ll = Calendar.getInstance().getTimeInMillis();
        if (crttime == null)
            return true;
        if (ll < crttime || (ll - crttime) > SEND_CHECK_CODE_INTERVAL_TIME) {
            return true;
        } else {
            return false;
        }
    }

    private static void addSendCode(String phone) {
        sendCodeMap.put(phone, Calendar.getInstance().getTimeInMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class reports it is not initialized, onCreate returns before any layout or
        // listener is set up.
        if (!isInitialized()) {
            return;
        }
        setContentView(R.layout.mycenter_reset_password_activity);
        titleView = (TitleView)findViewById(R.id.title_bar);
        titleView.setTitleWithBack("\u91cd\u7f6e\u5bc6\u7801", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        final Button btnNext = (Button) findViewById(R.id.btnResetNextStep);
        editPhoneNum = (EditText) findViewById(R.id.editPhoneNum);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid number gives null after the error is shown, so nothing starts; a tap
                // while a check is still running is ignored.
                String fixedPhone = getTextPhoneNum();
                if (fixedPhone != null) {
                    if (checkUserAccountTask == null) {
                        dlgCheckProgressDialog();
                        checkUserAccountTask = checkUserAccountAsyncTask(fixedPhone);
                    }
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7777 matches the request code used in gotoResetCheckCode; a finished reset closes this
        // screen too and passes RESULT_OK on.
        if (requestCode == 7777 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void gotoResetCheckCode(String phoneNumber) {
        Intent intent = new Intent();
        intent.setClass(ResetPasswordActivity.this, ResetPasswordCheckCodeActivity.class);
        intent.putExtra("phoneNum", phoneNumber);
        startActivityForResult(intent, 7777);
    }

    @Override
    protected void onDestroy() {
        if (checkUserAccountTask != null) {
            checkUserAccountTask.cancel(true);
            checkUserAccountTask = null;
        }
        if (dlgCheck != null && dlgCheck.isShowing()) {
            dlgCheck.dismiss();
        }
        super.onDestroy();
    }

    /**
     * An account status other than ACCOUNT_STATUS_EXIST ends the task as a failure with an error
     * message. The code is sent with type 2 only when canSendCode allows it, and the time is
     * recorded only after sendCheckCode returns without throwing.
     */
    private AsyncTask checkUserAccountAsyncTask(final String phoneNum) {
        return new AsyncTask<Void, Void, Void>() {

            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    int userExistCode = getAppClient().checkUserAccount(phoneNum);
                    if (userExistCode != GopharClient.ACCOUNT_STATUS_EXIST) {
                        throw new Exception("\u8be5\u624b\u673a\u53f7\u7801\u672a\u6ce8\u518c");
                    }
                    if (canSendCode(phoneNum)) {
                        getAppClient().sendCheckCode(phoneNum, 2);

                        addSendCode(phoneNum);
                    }
                } catch (Exception ex) {
                    e = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                checkUserAccountTask = null;
                dlgCheck.dismiss();
                // Success means the account exists, whether or not a code was sent this time.
                if (e == null) {
                    gotoResetCheckCode(phoneNum);
                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    //获取输入的手机号
    public String getTextPhoneNum() {
        // Accepts exactly 11 digits whose first digit is 1 and second is 3 to 9, so an 11-digit
        // string starting 13 passes and one starting 12 fails. It returns null after showing the
        // matching error.
        String phonenum = editPhoneNum.getText().toString().trim();
        String telRegex = "[1][3456789]\\d{9}";
        if (TextUtils.isEmpty(phonenum)) {
            setEditerror(editPhoneNum, getResources().getString(R.string.erroruserFormat1));
            phonenum = null;
        } else if (!phonenum.matches(telRegex)) {
            setEditerror(editPhoneNum, getResources().getString(R.string.erroruserFormat2));
            phonenum = null;
        }
        return phonenum;
    }

    //提示错误消息
    private void setEditerror(EditText editText, String errorinfo) {
        CharSequence erroruserinfo = Html.fromHtml("<font color='white'>" + errorinfo + "</font>");
        editText.setError(erroruserinfo);
        editText.requestFocus();
    }


    /**
     * Cancelling with back cancels and forgets the task but keeps dlgCheck, which onDestroy
     * dismisses if it is still showing.
     */
    private void dlgCheckProgressDialog() {
        View view = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        TextView tv = (TextView)view.findViewById(R.id.message);
        tv.setText("\u9a8c\u8bc1\u4e2d,\u8bf7\u7a0d\u540e");
        dlgCheck = new ProgressDialog(this);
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
        dlgCheck.getWindow().setContentView(view);
    }
}
