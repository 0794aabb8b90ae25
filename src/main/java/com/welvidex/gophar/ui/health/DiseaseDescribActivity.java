/*
 * Edits the self-described symptoms text of a case passed as a serializable CaseDetail under
 * KEY_CASE_DETAIL, and finishes when the extra is missing. The save button in the title bar
 * validates the trimmed text, shows a cancelable progress dialog and sends the update on a
 * background task held in asyncTask. On success the screen returns RESULT_OK and finishes; on
 * failure it toasts the error and stays open. Cancelling the dialog or destroying the screen
 * cancels a pending task.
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

public class DiseaseDescribActivity extends BaseActivity implements DialogInterface.OnCancelListener {
    public static final String KEY_CASE_DETAIL = "detail";

    private TitleView titleView;
    private CaseDetail caseDetail;
    private EditText editText;

    private ProgressDialog progressDialog;
    private AsyncTask asyncTask;

    /**
     * Trimmed text stored by checkInfo and sent by the save button.
     */
    private String input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_disease_discribe_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);
        editText = (EditText) findViewById(R.id.edit_describ);
        // May be null; the check after the title setup finishes the screen in that case.
        caseDetail = (CaseDetail) getIntent().getSerializableExtra(KEY_CASE_DETAIL);
        titleView.setTitleWithBackAndRightButton("病情自述", R.drawable.icon_save, new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, new TitleView.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                // Validation must come first because it fills input, the value that is sent.
                if (checkInfo()) {
                    showProgressDialog();
                    updataInfo(caseDetail.getId(), input);
                }
            }
        });

        // Focuses the text field so the user can type at once.
        editText.requestFocus();

        if (caseDetail == null) {
            finish();
        } else {
            showInfo();
        }
    }

    private void showInfo() {
        editText.setText(caseDetail.getCaseDescribe());
    }

    /**
     * Starts the update only when none is pending, so repeated saves while one runs send nothing
     * more.
     */
    private void updataInfo(long id, String describ) {
        if (asyncTask == null) {
            asyncTask = updataDescriptionAsyncTask(id, describ);
        }
    }

    /**
     * Trims the input and writes it back to the field, then rejects empty text or more than 300
     * characters with a toast. Example: input of only spaces trims to "" and is rejected.
     */
    private boolean checkInfo() {
        boolean flag = false;
        input = editText.getText().toString().trim();
        editText.setText(input);
        if (TextUtils.isEmpty(input)) {
            toastShortInfo("请输入症状描述");
            return flag;
        } else {
            if (input.length() < 0 || input.length() > 300) {
                toastShortInfo("请输入正确的症状描述(300字内)");
                return flag;
            }
        }

        flag = true;
        return flag;
    }

    /**
     * Sends the new description in the background; a failure is caught and kept in e so the main
     * thread can toast its message.
     */
    private AsyncTask updataDescriptionAsyncTask(final long id, final String des) {
        return new AsyncTask<Void, Void, Void>() {
            private Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().updataCaseDescribe(id, des);
                } catch (Exception e) {
                    this.e = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Cleared before the result is handled so a failed save can be retried.
                asyncTask = null;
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
     * Custom-layout progress dialog; the content view is replaced after show() because the window
     * is built on show. The back key cancels it, but an outside touch does not.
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
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onPostExecute from touching the dialog or finishing an already
        // destroyed screen.
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
    }
}
