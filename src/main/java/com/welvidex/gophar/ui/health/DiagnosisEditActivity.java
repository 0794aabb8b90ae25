/*
 * Edits the diagnosis text of a case passed as a serializable CaseDetail under KEY_CASE_DETAIL;
 * when the extra is missing, the screen finishes at once. A commit validates the trimmed text,
 * shows a cancelable progress dialog, then sends the update on a background task held in task. On
 * success the screen returns RESULT_OK and finishes; on failure it toasts the error and stays open
 * so the user can try again. Cancelling the dialog or destroying the activity cancels a pending
 * task.
 */
package com.welvidex.gophar.ui.health;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.CaseDetail;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

public class DiagnosisEditActivity extends BaseActivity implements DialogInterface.OnCancelListener {
    public static final String KEY_CASE_DETAIL = "case_detail";

    private TitleView titleView;
    private EditText editDianose;

    /**
     * dianose holds the trimmed input that checkIno stores and onCommitClick sends.
     */
    private String dianose, advice;

    private CaseDetail caseDetail;

    private ProgressDialog progressDialog;

    private AsyncTask task;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_dianose_edit_activity);

        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("诊断信息", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        editDianose = (EditText) findViewById(R.id.edit_dianose);

        caseDetail = (CaseDetail) getIntent().getSerializableExtra(KEY_CASE_DETAIL);

        if (caseDetail == null) {
            finish();
        } else {
            showInfo();
        }
    }

    private void showInfo() {
        editDianose.setText(caseDetail.getDiagnose());
    }

    /**
     * Validation must run first because it fills dianose, the value that is sent.
     */
    public void onCommitClick(View v) {
        if (checkIno()) {
            showProgressDialog();
            updateInfo(caseDetail.getId(), dianose);
        }
    }

    /**
     * Trims the input and writes it back so the field shows what will be sent, then rejects empty
     * text or more than 300 characters with a toast. Example: "  flu  " becomes "flu", length 3,
     * and passes.
     */
    private boolean checkIno() {
        boolean flag = false;
        dianose = editDianose.getText().toString().trim();
        editDianose.setText(dianose);
        if (TextUtils.isEmpty(dianose)) {
            toastShortInfo("请输入医生诊断");
            return flag;
        } else {
            if (dianose.length() < 0 || dianose.length() > 300) {
                toastShortInfo("请输入正确的诊断内容(300字以内)");
                return flag;
            }
        }

        flag = true;
        return flag;
    }

    /**
     * Starts the update only when none is pending, so repeated commits while one runs send nothing
     * more.
     */
    private void updateInfo(long id, String dia) {
        if (task == null) {
            task = updataCaseDiagnoseAsyncTask(id, dia);
        }
    }

    private AsyncTask updataCaseDiagnoseAsyncTask(final long id, final String diagnose) {
        return new AsyncTask<Void, Void, Void>() {
            private Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().updataCaseDiagnose(id, diagnose, "");
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Cleared before the result is handled so a failed update can be retried by
                // committing again.
                task = null;
                progressDialog.dismiss();
                if (e == null) {
                    toastShortInfo("修改成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Progress dialog with a custom layout; the content view is replaced after show() because the
     * dialog window is built on show. The back key cancels it and calls onCancel, while an outside
     * touch does not.
     */
    private void showProgressDialog() {
        View v = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        ((TextView) v.findViewById(R.id.message)).setText("正在处理,请稍后");
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
        progressDialog.getWindow().setContentView(v);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // cancel(true) keeps onPostExecute from running, so the screen stays open and no result is
        // set.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
