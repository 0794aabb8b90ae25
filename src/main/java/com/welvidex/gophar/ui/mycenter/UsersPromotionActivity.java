/*
 * Promotion screen: it asks the server for advertising entries, loads the first entry's content
 * URL into a JavaScript-enabled WebView, and after each page load fetches the user's promotion
 * count and passes it to the page's dio function. When the page navigates to a URL ending in the
 * URL constant, a QR scanner opens. If the scanned card's host and encoded parameter yield a valid
 * mobile number, that number is saved as promoted by the logged-in account. One task field guards
 * the record and save requests, and PromotionDialog shows the outcome of a save.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.Advertising;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.qrcode.activity.QRCodeCaptureActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsersPromotionActivity extends BaseActivity {
    private TitleView titleView;
    /**
     * Only the suffix is compared: any link ending with this string opens the scanner instead of
     * loading.
     */
    private final String URL = "com.welvidex.gophar.promotion.qr";
    /**
     * A scanned link must have exactly this host for getPhoneNum to accept it.
     */
    private final String BaseUrl = "promo.example";
    private final int CODE_REQUEST_QR = 10001;
    /**
     * Query parameter whose value carries the phone number in URL-safe Base64.
     */
    private final String PARAM = "gophar";

    private WebView webView;
    /**
     * Holds the running record or save request; onActivityResult starts a save only while it is
     * null, and each task clears it in onPostExecute.
     */
    private AsyncTask task;
    private String account = "";
    /**
     * Promotion count last read from the server, or 0 when the reply is not a number.
     */
    private int hisNum = 0;
    private ProgressBar progressBar;

    private ProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycenter_user_promotion_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("有奖推广", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        account = getLoginInfo().getAccount();
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.endsWith(URL)) {
                    gotoPromotion();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Each finished page load refreshes the count and replaces whatever task was held.
                task = getPromotionRecord();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(View.GONE);
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        // Starts the page load chain; the spinner shown above is hidden when the page finishes,
        // when it fails, or when no entry comes back.
        getActivitiesUrl(3);



    }

    private void gotoPromotion() {
        startActivityForResult(new Intent(this, QRCodeCaptureActivity.class).
                putExtra("netState",getNetStatus().getNetType()),CODE_REQUEST_QR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan that returns data is handled; cancelling the scanner does
        // nothing.
        if (requestCode == CODE_REQUEST_QR && resultCode == RESULT_OK && data != null) {
            // A missing result extra falls back to an empty string, which getPhoneNum turns into
            // null because it has no host.
            String phone = getPhoneNum(data.getExtras().getString("result", ""));
            if (phone != null){
                if (task == null) {
                    showDialog();
                    task = saveUserPromotionInfo(phone,getLoginInfo().getAccount());
                }
            }
            else {
                toastShortInfo("无效的二维码名片");
            }
        }
    }

    private void showDialog(){
        View view=getLayoutInflater().inflate(R.layout.common_custom_progress_dialog,null);
        TextView textView1=(TextView)view.findViewById(R.id.message);
        textView1.setText("推广中,请稍后");
        dialog=new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(task!=null){
                    task.cancel(true);
                    task =null;
                }
            }
        });
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();
        dialog.getWindow().setContentView(view);
    }

    /**
     * Accepts only links whose host equals BaseUrl and that carry the PARAM query value. The value
     * is decoded as Base64 (URL-safe alphabet, no padding or wrapping), trimmed, and kept only if
     * it is a mobile number. Any parse or decode exception yields null, the same as a rejected
     * link.
     */
    private String getPhoneNum(String str) {
        if (str == null) {
            return null;
        }
        try {
            Uri uri = Uri.parse(str);
            String host = uri.getHost();
            String value = uri.getQueryParameter(PARAM);
            if (host != null && host.equals(BaseUrl) && value != null) {
                byte[] buffer = value.getBytes();
                byte[] decode = Base64.decode(buffer, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                String s = new String(decode).trim();
                if (isMobileNO(s)){
                    return s;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private boolean isMobileNO(String mobiles) {

        // Eleven digits: 1, then 3 to 9, then nine more; e.g. 13812345678 passes and 12812345678
        // fails on the second digit.
        Pattern p = Pattern.compile("(1[3-9])\\d{9}");

        Matcher m = p.matcher(mobiles);

        return m.matches();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();  //回上级交互页面
        }
        // No true is returned after finish, so the superclass still handles the home item.
        return super.onOptionsItemSelected(item);
    }

    private AsyncTask getActivitiesUrl(final int module) {
        return new AsyncTask<Void, Void, List<Advertising>>() {
            Exception e;

            @Override
            protected List<Advertising> doInBackground(Void... params) {
                try {
                    return getAppClient().getHomeAdvertising(module);
                } catch (Exception e) {
                    this.e = e;

                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Advertising> advertisings) {
                task = null;
                if (this.e == null) {
                    // Only the first entry's content URL is used.
                    if (advertisings.size() > 0) {
                        String url = advertisings.get(0).getContentUrl();
                        webView.loadUrl(url);
                    }
                    else {
                        toastShortInfo("暂无推广活动");
                        progressBar.setVisibility(View.GONE);
                    }
                }
                else {
                    // A failed fetch shows a crouton rather than a toast and hides the spinner.
                    UsersPromotionActivity.this.showCrouton(e.getMessage(), SHOW_SHORT);
                    progressBar.setVisibility(View.GONE);
                }

            }
        }.execute();
    }

    private AsyncTask getPromotionRecord() {
        progressBar.setVisibility(View.VISIBLE);
        return new AsyncTask<Void, String, String>() {
            Exception e;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    return getAppClient().getPromotion();
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                task = null;
                progressBar.setVisibility(View.GONE);
                if (e != null) {
                    toastShortInfo(e.getMessage());
                    progressBar.setVisibility(View.GONE);
                } else  {
                    try {
                        // A null or non-numeric reply makes parseInt throw, so the count falls
                        // back to 0; e.g. "12" gives dio(12) and "" gives dio(0).
                        hisNum = Integer.parseInt(result);
                    } catch (Exception e1) {
                        hisNum = 0;
                    }
                    // Calls the page's JavaScript function dio with the count, which relies on
                    // JavaScript being enabled in onCreate.
                    webView.loadUrl("javascript:dio(" + hisNum + ")");
                }
            }
        }.execute();
    }

    private AsyncTask saveUserPromotionInfo(final String userPhone,final String account){
        return new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().saveUserPromotionInfo(userPhone, account);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                task = null;
                dialog.dismiss();
                if (e != null) {
                    // This exact server message, for a user who is already bound, shows
                    // PromotionDialog in its failure form; other errors only show a toast.
                    if (e.getMessage().equals("用户已被绑定")){
                        PromotionDialog promotionDialog = new PromotionDialog(UsersPromotionActivity.this,false,userPhone);
                        promotionDialog.show();
                    }
                    else {
                        toastShortInfo(e.getMessage());
                    }
                } else {
                    // After a successful save the count is fetched again, so task is busy again
                    // and blocks another save until it returns.
                    task = getPromotionRecord();
                    PromotionDialog promotionDialog = new PromotionDialog(UsersPromotionActivity.this,true,userPhone);
                    promotionDialog.show();
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onPostExecute from touching views after the activity is destroyed.
        if (task!= null){
            task.cancel(true);
            task = null;
        }
    }
}
