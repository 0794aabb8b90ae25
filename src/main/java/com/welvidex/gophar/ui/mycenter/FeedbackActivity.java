/*
 * Collects a feedback text and an optional contact, validates them, and submits them in the
 * background along with the screen size and density. Submission starts from the title bar's right
 * button or the Done key on the contact field. Both paths call save(), which reads the fields
 * through getViewData(), shows a cancellable progress dialog and starts the task stored in
 * savaDataTask. That field marks a submission in flight: save() does nothing while it is set, and
 * the finished task, the dialog's cancel handler and onDestroy() each clear it.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

/***
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity {

    private TextView txtCount;
    private EditText editContact,editAdvice;
    private LinearLayout contactLL;

    /**
     * Used only by the remaining-characters counter, which reports the limit but does not cut the
     * text.
     */
    private static final int ADVICE_MAX=256;



    private TitleView titleView;
    private AsyncTask<Void,Void,Void> savaDataTask;
    private ProgressDialog dlgSave;

    /**
     * Filled by getViewData() just before each submission and passed into the task as an argument.
     */
    private String advice;
    /**
     * Set in onCreate to the logged-in account, or null when the contact row is shown.
     * getViewData() overwrites it with a valid typed contact.
     */
    private String contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.mycenter_feedback_activity);

        titleView= (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBackAndRightButton("意见反馈", R.drawable.commit,
                new TitleView.OnLeftClickListener() {
                    @Override
                    public void onClick() {
                        FeedbackActivity.this.finish();
                    }
                },
                new TitleView.OnRightClickListener() {
                    @Override
                    public void onRightClick(View view) {
                        // Only this path hides the keyboard; the Done key on the contact field
                        // calls save() directly.
                        closeKeyBoard();
                        save();
                    }
                }
        );

        txtCount= (TextView) findViewById(R.id.txtCount);

        editContact= (EditText) findViewById(R.id.editContact);
        editAdvice= (EditText) findViewById(R.id.editAdvice);
        contactLL= (LinearLayout) findViewById(R.id.contactLL);

        editAdvice.addTextChangedListener(createAdviceTextWatcher());

        // A logged-in user gets no contact row, and their account is used as the contact.
        if(isUserLogin()){
            contactLL.setVisibility(View.GONE);
            contact=getLoginInfo().getAccount();
        }else{
            contactLL.setVisibility(View.VISIBLE);
            contact=null;
        }

        editContact.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result=false;
                // Returning true marks Done as handled, so the keyboard's default action for it
                // does not also run.
                if(actionId== EditorInfo.IME_ACTION_DONE){
                    save();
                    result=true;
                }
                return result;
            }
        });


    }

    private TextWatcher createAdviceTextWatcher(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // For example, 300 characters gives 256-300 = -44, which is shown as 0.
                int number=ADVICE_MAX-s.length();
                if(number<0){
                    number=0;
                }
                txtCount.setText("剩下字数"+number);
            }
        };
    }

    private void save(){
        // A non-null task means a submission is running, so repeated taps are ignored.
        if(savaDataTask==null){
            if(getViewData()){

                DisplayMetrics metric=new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);

                feedBackProgressDialog();
                // Resolution is height then width, e.g. "1920*1080" on a 1080x1920 portrait
                // screen. The dpi is densityDpi as a decimal string.
                savaDataTask=savaData(String.format("%d*%d",metric.heightPixels, metric.widthPixels),
                        String.valueOf(metric.densityDpi),advice,contact);
            }

        }
    }

    private boolean getViewData(){
        boolean result=false;
        // Advice is trimmed, so whitespace-only input counts as empty.
        advice=getEditText(R.id.editAdvice).trim();
        String txtContact=getEditText(R.id.editContact);

        if(TextUtils.isEmpty(advice)){
            setEditError(R.id.editAdvice,"请输入您的建议或意见");
        }else if(advice.length()<5){
            setEditError(R.id.editAdvice,"请输入5个字以上的建议");
        }else if(!TextUtils.isEmpty(txtContact)){
            // mobile number, numeric account or e-mail address
            if(txtContact.matches("[1][3456789]\\d{9}") ||
                    txtContact.matches("[1-9][0-9]{4,12}") ||
                    txtContact.matches("[1][3456789]\\d{9}") ||
                    txtContact.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")){
                // Accepted forms are 11 digits starting with 1 whose second digit is 3–9, 5 to 13
                // digits not starting with 0, or an address with one @ and a dotted domain. For
                // example, "01234" is rejected.
                contact=txtContact;
                result=true;
            }else{
                setEditError(R.id.editContact, "请输入正确的联系方式");
            }
        }else{
            // An empty field clears the contact only while the row is visible. For a logged-in
            // user the row is hidden, so the account set in onCreate stays.
            if(contactLL.getVisibility()==View.VISIBLE){
                contact=null;
            }
            result=true;
        }
        return result;
    }

    /**
     * Starts the upload at once and returns the running task, which the caller keeps as the
     * in-flight marker.
     */
    private AsyncTask<Void,Void,Void> savaData(
            final String resolution ,final String dpi ,final String advice, final String contact){
        return new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().appFeedback(resolution,dpi,advice,contact, "2.4.6.1020", 0);
                } catch (Exception e) {
                    // The failure is kept so onPostExecute, on the UI thread, can show its
                    // message.
                    this.e=e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Clearing the marker lets the user submit again after a failure.
                savaDataTask=null;
                dlgSave.dismiss();
                if(e==null){
                    toastShortInfo("提交成功");

                    setResult(RESULT_OK);
                    FeedbackActivity.this.finish();
                }else{
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask does not run onPostExecute, so the dialog and toast are not
        // touched after destruction.
        if(savaDataTask!=null){
            savaDataTask.cancel(true);
            savaDataTask=null;
        }
        super.onDestroy();
    }

    private void feedBackProgressDialog(){
        View view=getLayoutInflater().inflate(R.layout.common_custom_progress_dialog,null);
        TextView txtMsg=(TextView)view.findViewById(R.id.message);
        txtMsg.setText("提交中,请稍后");

        dlgSave=new ProgressDialog(this);
        // The back key cancels the dialog, but touches outside it do not.
        dlgSave.setCancelable(true);
        dlgSave.setCanceledOnTouchOutside(false);
        dlgSave.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling here drops any result and frees save() for a new attempt.
                if(savaDataTask!=null){
                    savaDataTask.cancel(true);
                    savaDataTask=null;
                }
            }
        });
        dlgSave.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dlgSave.show();
        // The inflated message layout replaces the dialog's content once it is shown.
        dlgSave.getWindow().setContentView(view);
    }

    private String getEditText(int id){
        EditText editText=(EditText)findViewById(id);
        return editText.getText().toString().trim();
    }

    private void setEditError(int id, String error){
        EditText editText=(EditText)findViewById(id);
        // The message is wrapped in HTML so it renders in white; focusing the field makes its
        // error popup visible.
        editText.setError(Html.fromHtml("<font color='white'>"+error+"</font>"));
        editText.requestFocus();
    }

    private void closeKeyBoard(){
        // peekDecorView() returns null before the window's views exist, and then there is no
        // keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            if(inputmanger!=null){
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}
