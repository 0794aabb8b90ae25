/*
 * Adds one relative's name and phone to a KinshipInfo passed in by intent, writing it into the
 * first of five name/phone slots whose name is empty, then saves the whole object in a background
 * task. The title bar's right button trims and validates the input, shows a cancellable progress
 * dialog, fills a slot through addInfo and starts the save. addedSlot records which slot was
 * filled, so delData can roll it back when the save fails or the dialog is cancelled. On success
 * the updated object goes back to the caller under KEY_KINSHIPINFO with RESULT_OK.
 */
package com.welvidex.gophar.ui.health;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.KinshipInfo;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

/**
 * 添加亲情号界面
 */
public class AddFamilyNumActivtity extends BaseActivity implements DialogInterface.OnCancelListener{
    /**
     * Intent extra key used both to receive the KinshipInfo and to return the updated one in the
     * result.
     */
    public static final String KEY_KINSHIPINFO = "kinshipInfo";
    private TitleView titleView;
    private EditText editPhone,editName;
    private KinshipInfo kinshipInfo;//接收传过来的亲人号的数据
    private ProgressDialog progressDialog;
    private AsyncTask saveInfoTask;
    private int addedSlot;//addInfo 填入的槽位，0 表示未填入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_add_family_num_activity);
        // The caller must supply this extra, because addInfo dereferences kinshipInfo without a
        // null check.
        kinshipInfo = (KinshipInfo) getIntent().getSerializableExtra(KEY_KINSHIPINFO);
        titleView = (TitleView)findViewById(R.id.title_bar);
        editName = (EditText)findViewById(R.id.edit_name);
        editPhone = (EditText)findViewById(R.id.edit_phone);
        titleView.setTitleWithBackAndRightButton("添加亲情号", R.drawable.icon_txt_add, new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, new TitleView.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                //检测操作（添加）
                String name = editName.getText().toString().trim();
                String phone = editPhone.getText().toString().trim();
                // Writing the trimmed values back makes the fields show exactly what checkInfo
                // validates and what gets saved.
                editPhone.setText(phone);
                editName.setText(name);
                if (checkInfo(name,phone)) {
                    //保存
                    showProgressDialog();
                    // The slot must be filled before saveInfo starts, because the background task
                    // sends the kinshipInfo object as it is at that moment.
                    addInfo(name,phone);
                    saveInfo();
                }
            }
        });
    }

    /**
     * 检测输入是否合法
     */
    private boolean checkInfo(String name,String phone){
        boolean check = false;
        // Length is counted after trimming, so "A" or a 21-character name is rejected and the
        // error is shown on the name field.
        if (name.trim().length() < 2 || name.trim().length() > 20) {
            editName.setError("称呼为2~20个任意字符组成");
            return check;
        }
        // Accepts exactly 11 digits that begin with 1 followed by a digit from 3 to 9:
        // "13812345678" passes, while "12812345678" and "1381234567" fail.
        if (!phone.matches("[1][3456789]\\d{9}")) {
            editPhone.setError("请输入正确的11位手机号码");
            return check;
        }
        check = true;
        return check;
    }

    private void saveInfo() {
        // A new save starts only when none is running; onPostExecute and onCancel set the field
        // back to null so a later tap can save again.
        if (saveInfoTask == null) {
            saveInfoTask = savaKinshipInfoAsyncTask();
        }
    }

    private AsyncTask savaKinshipInfoAsyncTask() {
        return new AsyncTask<Void, Void, Void>() {

            private Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The exception is kept rather than thrown so that onPostExecute, which runs
                    // on the UI thread, can report it.
                    getAppClient().saveKinshipInfo(kinshipInfo);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Clearing the reference lets a later tap start a fresh save.
                saveInfoTask = null;
                progressDialog.dismiss();
                if (e != null) {

                    toastShortInfo(e.getMessage());
                    // On failure the slot filled by addInfo is emptied again, so a retry puts the
                    // entry back into the same slot instead of the next one.
                    delData();
                } else {
                    toastShortInfo("保存成功!");
                    setResult(RESULT_OK,new Intent().putExtra(KEY_KINSHIPINFO,kinshipInfo));
                    finish();
                }
            }
        }.execute();
    }

    private void addInfo(String name,String phone){
        // The reset means a call that finds all slots full leaves 0, and then delData clears
        // nothing. Example: with names 1 and 2 set and 3 empty, the entry goes into slot 3 and
        // addedSlot becomes 3. When all five names are non-empty nothing is written, and the save
        // still runs with the unchanged object.
        addedSlot = 0;
        if (TextUtils.isEmpty(kinshipInfo.getName1())) {
            kinshipInfo.setName1(name);
            kinshipInfo.setPhone1(phone);
            addedSlot = 1;
        } else {
            if (TextUtils.isEmpty(kinshipInfo.getName2())) {
                kinshipInfo.setName2(name);
                kinshipInfo.setPhone2(phone);
                addedSlot = 2;
            } else {
                if (TextUtils.isEmpty(kinshipInfo.getName3())) {
                    kinshipInfo.setName3(name);
                    kinshipInfo.setPhone3(phone);
                    addedSlot = 3;
                } else {
                    if (TextUtils.isEmpty(kinshipInfo.getName4())) {
                        kinshipInfo.setName4(name);
                        kinshipInfo.setPhone4(phone);
                        addedSlot = 4;
                    } else {
                        if (TextUtils.isEmpty(kinshipInfo.getName5())) {
                            kinshipInfo.setName5(name);
                            kinshipInfo.setPhone5(phone);
                            addedSlot = 5;
                        }
                    }
                }
            }
        }
    }

    /**
     * Undoes addInfo after a failed save by clearing the name and phone of the slot that addInfo
     * just filled. Nothing is cleared when addInfo filled no slot.
     */
    private void delData() {
        if (addedSlot == 5) {
            kinshipInfo.setName5(null);
            kinshipInfo.setPhone5(null);
        } else if (addedSlot == 4) {
            kinshipInfo.setName4(null);
            kinshipInfo.setPhone4(null);
        } else if (addedSlot == 3) {
            kinshipInfo.setName3(null);
            kinshipInfo.setPhone3(null);
        } else if (addedSlot == 2) {
            kinshipInfo.setName2(null);
            kinshipInfo.setPhone2(null);
        } else if (addedSlot == 1) {
            kinshipInfo.setName1(null);
            kinshipInfo.setPhone1(null);
        }
    }
    //================================================进度条
    private void showProgressDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        ((TextView) dialogView.findViewById(R.id.message)).setText("正在处理,请稍后");
        progressDialog = new ProgressDialog(this);
        // The back key cancels the dialog, which calls onCancel and stops the save; touches
        // outside the dialog do not cancel it.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
        // The view is set after show(), because showing a ProgressDialog installs its own layout,
        // which would replace a view set earlier.
        progressDialog.getWindow().setContentView(dialogView);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (saveInfoTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so the slot filled by addInfo has
            // to be rolled back here instead.
            saveInfoTask.cancel(true);
            saveInfoTask = null;
            delData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onPostExecute from touching the dialog or finishing an activity that is
        // already gone.
        if (saveInfoTask != null) {
            saveInfoTask.cancel(true);
            saveInfoTask = null;
        }
    }
}
