/*
 * Creates a new medical-visit record, or edits the CaseDetail passed under KEY_CASE_DETALE; the
 * screen title and the commit path both depend on whether that extra is present. The visit date
 * comes from a date picker shown as managed dialog 1. Hospital, department and doctor are read
 * from edit fields at commit time, either from the commit button or from the keyboard action on
 * the doctor-name field. checkUserInput trims and validates those values into the string fields,
 * then addCase or updataCase runs one background task at a time. A new record opens
 * GoToDoctorDetailActivity with the returned id, and both paths finish with RESULT_OK on success.
 */
package com.welvidex.gophar.ui.health;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.CaseDetail;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CustomDatePickerDialog;
import com.welvidex.gophar.ui.common.TitleView;

import java.util.Calendar;

/**
 * 新建或者修改就诊信息的Activity
 */
public class AddHealthDocActivity extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener, TextView.OnEditorActionListener{
    private TitleView titleView;
    public static final String KEY_CASE_DETALE = "caseDetail";
    private ProgressDialog progressDialog;
    private AsyncTask task;
    private CaseDetail caseDetail;
    private TextView txtTime,txtChooseTime;
    /**
     * Shared between the UI thread and the background tasks: checkUserInput and the date listener
     * fill these fields, and the tasks send them to the client.
     */
    private String time,hospital,department,doctorName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_add_health_doc_activity);
        txtTime = (TextView)findViewById(R.id.txt_time);
        txtChooseTime = (TextView)findViewById(R.id.txt_choose_time);
        titleView = (TitleView)findViewById(R.id.title_bar);
        // Null means create mode; otherwise the record is edited, and updataCase uses its id.
        caseDetail = (CaseDetail)getIntent().getSerializableExtra(KEY_CASE_DETALE);
        String title = caseDetail == null ? "新建就医记录" : "修改就医信息";
        titleView.setTitleWithBack(title, new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        txtChooseTime.setOnClickListener(this);
        txtTime.setOnClickListener(this);
        ((EditText)findViewById(R.id.edit_doctor_name)).setOnEditorActionListener(this);
        if (caseDetail != null) {
            showData();
        }
    }

    /**
     * 软键盘回车监听
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (checkUserInput()) {
            showProgressDialog();
            if (caseDetail == null) {
                addCase();
            } else {
                updataCase();
            }
        }
        // Returning true consumes every editor action from that field, whether or not validation
        // passes.
        return true;
    }

    @Override
    public void onClick(View v) {
        // The date text and its label open the same picker; showDialog builds the dialog through
        // onCreateDialog only the first time and reuses it afterwards.
        showDialog(1);

    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String y = year + "";
            // monthOfYear from the picker is zero-based, so one is added, and single-digit months
            // and days get a leading zero. Example: month 0 and day 7 produce "-01-07" in the
            // text.
            String m = (monthOfYear + 1) + "";
            String d = dayOfMonth + "";
            monthOfYear += 1;
            if (monthOfYear < 10)
                m = "0" + monthOfYear;
            if (dayOfMonth < 10)
                d = "0" + dayOfMonth;
            txtTime.setText(y + "-" + m + "-" + d);
            // Reading time back from the label keeps the saved value identical to the displayed
            // text.
            time = txtTime.getText().toString();
        }
    };

    private void showData() {
        ((TextView)findViewById(R.id.txt_time)).setText(caseDetail.getTime().split(" ")[0]);
        ((EditText)findViewById(R.id.edit_hospital)).setText(caseDetail.getHospital());
        ((EditText)findViewById(R.id.edit_department)).setText(caseDetail.getDoctorDeparment());
        ((EditText)findViewById(R.id.edit_doctor_name)).setText(caseDetail.getDoctorName());
        time = caseDetail.getTime();
        hospital = caseDetail.getHospital();
        department = caseDetail.getDoctorDeparment();
        doctorName = caseDetail.getDoctorName();
    }

    /**
     * Follows the same path as onEditorAction.
     */
    public void onCommitClick(View view) {
        if (checkUserInput()) {
            showProgressDialog();
            if (caseDetail == null) {
                addCase();
            } else {
                updataCase();
            }
        }
    }

    private void showProgressDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        ((TextView) dialogView.findViewById(R.id.message)).setText("正在处理,请稍后");
        progressDialog = new ProgressDialog(this);
        // The back key cancels the dialog and onCancel stops the task; touches outside the dialog
        // do not.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
        // The view is set after show(), because showing a ProgressDialog installs its own layout.
        progressDialog.getWindow().setContentView(dialogView);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        progressDialog.dismiss();
        if (task != null) {
            // A cancelled task also skips onPostExecute, so task is reset here to allow another
            // commit.
            task.cancel(true);
            task = null;
        }
    }

    private void addCase() {
        // A running task blocks a second one; onPostExecute and onCancel set task back to null.
        if (task == null) {
            task = addCaseAsyncTask();
        }
    }

    private void updataCase() {
        if (task == null) {
            task = updateInfoAsyncTask();
        }
    }

    private AsyncTask addCaseAsyncTask() {
        return new AsyncTask<Void, Void, Long>() {
            private Exception e;
            @Override
            protected Long doInBackground(Void... params) {
                Long id = null;
                try {
                    // The client returns the new record's id; id stays null if the call threw.
                    id = getAppClient().addCase(time,hospital,department,doctorName);
                } catch (Exception e) {
                    this.e = e;
                }
                return id;
            }

            @Override
            protected void onPostExecute(Long id) {
                super.onPostExecute(id);
                task = null;
                progressDialog.dismiss();
                if (e == null) {
                    //跳转到就诊详情界面
                    startActivity(new Intent(AddHealthDocActivity.this,GoToDoctorDetailActivity.class)
                            .putExtra("case_id",id)
                            .putExtra("show_all",true));
                    setResult(RESULT_OK);
                    finish();
                }else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    private AsyncTask updateInfoAsyncTask() {
        return new AsyncTask<Void, Void, Void>() {
             private Exception e;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Sends the values gathered by checkUserInput together with the id of the
                    // record being edited.
                    getAppClient().updataCaseAbstract(caseDetail.getId(),time,hospital,department,doctorName);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressDialog.dismiss();
                task = null;
                if (e == null) {
                    setResult(RESULT_OK);
                    finish();
                }else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * 检测
     */
    private boolean checkUserInput(){
        boolean check = false;
        // getEditText trims each field and writes it back, so the checked and saved values match
        // what is shown. The values read here stay in these fields even when validation fails.
        hospital = getEditText(R.id.edit_hospital);
        department = getEditText(R.id.edit_department);
        doctorName = getEditText(R.id.edit_doctor_name);
        // time is set only by the date picker or by showData, so a new record needs a picked date.
        if (TextUtils.isEmpty(time)) {
            toastShortInfo("请选择就医时间");
            return check;
        }
        if (TextUtils.isEmpty(hospital)) {
            toastShortInfo("请输入医院名称");
            return check;
        }
        // The hospital name must be 2 to 64 characters after trimming, so a single character is
        // rejected.
        if (hospital.length() < 2 || hospital.length() > 64) {
            toastShortInfo("请输入正确的医院名称");
            return check;
        }
        // Department and doctor name are optional. A non-empty department can fail only by
        // exceeding 30 characters, and a doctor name of 1 character or more than 32 is rejected.
        if ((!TextUtils.isEmpty(department))&& (department.length() < 1 || department.length() > 30)) {
            toastShortInfo("请输入正确的科室名称");
            return check;
        }
        if (!TextUtils.isEmpty(doctorName) && (doctorName.length() < 2 || doctorName.length() > 32)) {
            toastShortInfo("请输入正确的医生名字");
            return check;
        }
        check = true;
        return check;
    }


    private String getEditText(int resId) {
        String txt = ((EditText) findViewById(resId)).getText().toString().trim();
        ((EditText) findViewById(resId)).setText(txt);
        return txt;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker opens on today's date the first time it is shown; later showings reuse the
        // managed dialog created then.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = new CustomDatePickerDialog(this, onDateSetListener,
                        year, month, day);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onPostExecute from using the dialog or starting the detail screen after
        // the activity is gone.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }
}
