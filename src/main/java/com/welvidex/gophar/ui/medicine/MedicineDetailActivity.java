/*
 * Shows a drug's detail page in a WebView and picks the page URL from the starting intent. With
 * the default "isScan" value 1008 the URL is fetched for the "id" extra. Any other value fetches
 * it for the "scanId" barcode in an AsyncTask and loads the page when that task ends. Links open
 * inside the same WebView, a progress bar tracks each page load, and Back steps through page
 * history before leaving.
 */
package com.welvidex.gophar.ui.medicine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

/**
 * 药品详情界面
 *
 */
public class MedicineDetailActivity extends BaseActivity implements TitleView.OnLeftClickListener, TitleView.OnRightClickListener{

    public static final String TAG = "MedicineDetailActivity";

    /*药品详情Url*/
    private String mMedicineDetailUrl = null;

    //传递过来的Intent
    private Intent mIntent;

    //药品Id
    private long mMedicineId;

    private WebView webView;
    private ProgressBar progressBar;

    private TitleView titleView;

    /**
     * Barcode from the "scanId" extra; null when opened from MedicineInfoActivity, which sends
     * only "id".
     */
    private String barCode;

    /**
     * 1008 selects loading by id; any other value loads by barcode.
     */
    private int scanType;

    /**
     * Non-null while a barcode lookup runs; it keeps loadUrl from starting a second lookup and
     * lets onDestroy cancel the running one.
     */
    private AsyncTask getDrugByCodeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isInitialized() is false all setup is skipped and webView stays null, which
        // onDestroy checks for.
        if (isInitialized()) {
            setContentView(R.layout.medicine_medicinedetail_activity);
            mIntent = getIntent();
            // Missing extras default to id 0 and type 1008, so an intent carrying only "id" takes
            // the id path.
            mMedicineId = mIntent.getLongExtra("id", 0);
            scanType = mIntent.getIntExtra("isScan", 1008);
            barCode = mIntent.getStringExtra("scanId");
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            titleView = (TitleView) findViewById(R.id.title_bar);
            titleView.setTitleWithBackAndRightButton("药品详情", R.drawable.icon_zaishouyaodian, this, this);

            webView = (WebView) findViewById(R.id.medicineWebView);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the URL here and returning true keeps followed links inside this
                    // WebView instead of handing them to another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // An error also hides the bar, so a failed load does not leave it showing.
                    progressBar.setVisibility(View.GONE);
                }
            });
            loadUrl(scanType);
        }
    }

    @Override
    public void onClick() {
        finish();
    }

    @Override
    public void onRightClick(View view) {
        // Sends both the id and the barcode, since which of the two is set depends on how this
        // screen was opened.
        startActivity(new Intent(this,DrugStoresOnSaleActivity.class).putExtra("drug_id",mMedicineId).putExtra("scanId",barCode));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 将String 类型转为 long 类型
     * @param id
     * @return
     */
    long parseLong(String id){
        // Returns 0 for null or unparsable text: "42" gives 42, "12a" gives 0.
        long lid = 0;
        try{
            lid = Long.parseLong(id);
        }catch (Exception e){
        }
        return lid;
    }



    private void loadUrl(int type){
        if (type == 1008) {
            mMedicineDetailUrl = getMedicineDetailUrl(mMedicineId);
            // A null URL means the lookup failed and a toast was already shown, so nothing is
            // loaded.
            if (mMedicineDetailUrl != null) {
                webView.loadUrl(mMedicineDetailUrl);
            }
        }else{
            if (getDrugByCodeTask == null){
                getDrugByCodeTask = getDrugDetailByCodeAsyncTask(barCode);
            }
        }
    }

    private AsyncTask getDrugDetailByCodeAsyncTask(final String id){

        return new AsyncTask<Void, Void, String>() {

            Exception e;
            @Override
            protected String doInBackground(Void... params) {
                String url = null;
                try {
                    url = getAppClient().getDrugDetailByCode(id);
                }catch (Exception ex){
                    e = ex;
                }
                return url;
            }

            @Override
            protected void onPostExecute(String url) {
                // Cleared first so that a later loadUrl can start a new lookup.
                getDrugByCodeTask = null;

                // Any exception from the client call becomes a short message instead of a page
                // load.
                if (e == null){
                    Log.e(TAG,"url" + url);
                    webView.loadUrl(url);
                }else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * 获得药品详情Url
     * @param id
     * @return
     */
    private String getMedicineDetailUrl(long id){
        String url = null;
        try {
            // Runs on the thread calling loadUrl, here onCreate's main thread, unlike the barcode
            // lookup; an exception becomes a long toast and null is returned.
            url = getAppClient().getDrugDetailsUrl(id);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
        return url;
    }

    @Override
    protected void onDestroy() {

        // Cancelling keeps onPostExecute from loading a URL into the WebView of a destroyed
        // activity.
        if (getDrugByCodeTask != null){
            getDrugByCodeTask.cancel(true);
            getDrugByCodeTask = null;
        }

        if (webView != null) {
            webView.stopLoading();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first Back event of a key repeat goes into web history; held keys and an empty
        // history fall through to the default handling.
        if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
