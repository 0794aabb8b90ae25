/*
 * Collects a text evaluation for one consultation and submits it through the app client's
 * savaConsultEvaluation. The consultation is identified by a long ID read from the intent under
 * KEY_CONSULT_ID, and an absent or zero ID finishes the screen at once. The title bar's right
 * button, after hiding the keyboard, and the keyboard's Done action both go through save(). save()
 * validates the trimmed text and starts at most one submission task, shown behind a cancelable
 * progress dialog. Success sets RESULT_OK and finishes the screen; failure toasts the exception
 * message and keeps the text for another try.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

/**
 * 咨询评论
 */
public class EvaluateActivity extends BaseActivity implements TitleView.OnLeftClickListener, TitleView.OnRightClickListener {

    /**
     * Used only to compute the remaining-characters counter; nothing here stops the user typing
     * past it.
     */
    private static final int ADVICE_MAX = 300;
    /**
     * The intent extra key under which callers must pass the consultation ID as a long.
     */
    public static final String KEY_CONSULT_ID = "consult_id";

    private TitleView titleView;
    private TextView txtCount;
    private EditText editEvaluate;

    private ProgressDialog progressDialog;
    /**
     * The submission in flight, or null; save() starts one only when this is null, and the
     * dialog's cancel listener and onDestroy cancel it.
     */
    private AsyncTask task;

    private long consultId; // 咨询ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycenter_evaluate_activity);

        // An absent extra yields the default 0, which is treated as invalid.
        consultId = getIntent().getLongExtra(KEY_CONSULT_ID, 0);
        if (consultId == 0) {
            // The view fields are left null on this path, and onDestroy touches only the
            // null-checked task and progressDialog.
            finish();
        } else {
            titleView = (TitleView) findViewById(R.id.title_bar);
            txtCount = (TextView) findViewById(R.id.txtCount);
            editEvaluate = (EditText) findViewById(R.id.edit_evaluate);

            // The activity itself serves as both the left listener (onClick) and the right
            // listener (onRightClick).
            titleView.setTitleWithBackAndRightButton("咨询评论", R.drawable.commit, this, this);
            editEvaluate.addTextChangedListener(createAdviceTextWatcher());
            editEvaluate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the Done action submits; any other action returns false so the editor
                    // applies its default behaviour.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        save();
                        handled = true;
                    }
                    return handled;
                }
            });
        }

    }

    @Override
    public void onClick() {
        // No result is set here, so a caller that started this screen for a result receives
        // RESULT_CANCELED.
        finish();
    }

    @Override
    public void onRightClick(View view) {
        // 关闭键盘
        closeKeyBoard();
        save();
    }

    private TextWatcher createAdviceTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 120 typed characters show 180 remaining, and 310 characters would
                // give -10, clamped to 0.
                int number = ADVICE_MAX - s.length();
                if (number < 0) {
                    number = 0;
                }
                txtCount.setText("剩下字数" + number);
            }
        };
    }

    /**
     * Validation runs first; a tap while a submission is already running passes the check but
     * starts nothing.
     */
    private void save() {
        if (checkData()) {
            if (task == null) {
                // getEditText trims the text and writes it back into the field, so the submitted
                // text is exactly what the field now shows.
                task = savaData(getEditText(R.id.edit_evaluate));
            }
        }
    }


    private boolean checkData() {
        boolean result = true;

        // getEditText rewrites the field with its trimmed text, so an entry of only spaces becomes
        // empty and fails with the error below.
        if (getEditText(R.id.edit_evaluate).length() > 0) {
            result = true;
        } else {
            result = false;
            setEditError(R.id.edit_evaluate, "请输入您的评价后再提交");
        }

        return result;
    }

    /**
     * 提交评价
     */
    private AsyncTask<Void, Void, Void> savaData(final String evaluation) {
        return new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // evaluation was captured when the task was built, so edits made during the
                    // submission are not sent.
                    getAppClient().savaConsultEvaluation(evaluation,consultId);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void data) {
                task = null;
                // The dialog was created in onPreExecute, before this callback runs, so it is not
                // null here.
                progressDialog.dismiss();
                if (e == null) {
                    toastShortInfo("提交成功");
                    // Lets the caller that started this screen for a result know the evaluation
                    // was saved.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so the dialog has to be dismissed here rather
        // than left to the task.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 显示保存进度条
     */
    private void showProgressDialog() {
        // The custom layout with its message is inflated before the dialog exists and swapped in
        // after show().
        View parent = this.getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        ((TextView) parent.findViewById(R.id.message)).setText("提交中,请稍后");
        progressDialog = new ProgressDialog(this);
        // Back dismisses the dialog and fires the cancel listener below, but a touch outside does
        // not.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (task != null) {
                    // Cancelling skips onPostExecute, so the field is cleared here too; otherwise
                    // save() would never start another submission.
                    task.cancel(true);
                    task = null;
                }
            }
        });
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // The window content is replaced only after show(), because showing the dialog is when
        // ProgressDialog installs its own layout, which would overwrite an earlier replacement.
        progressDialog.getWindow().setContentView(parent);
    }

    private String getEditText(int resId) {
        EditText edit;
        edit = (EditText) this.findViewById(resId);
        String tmp = edit.getText().toString().trim();
        // The trimmed value is written back so the field and the submitted text stay identical.
        edit.setText(tmp);

        return tmp;
    }

    private void setEditError(int resId, String msg) {
        EditText edit;
        edit = (EditText) this.findViewById(resId);

        // The message is wrapped in a white font tag, and Html.fromHtml turns it into styled text
        // for the error popup.
        msg = "<font color='white'>" + msg + "</font>";

        edit.setError(Html.fromHtml(msg));
        edit.requestFocus();
    }


    private void closeKeyBoard() {
        // peekDecorView returns null when the window has no decor view yet, in which case there is
        // no keyboard to hide.
        View view = this.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputmanger != null) {
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}
