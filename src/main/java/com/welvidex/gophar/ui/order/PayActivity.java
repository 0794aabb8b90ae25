/*
 * Shows a payment page in a WebView for an order described by the launching intent. onCreate
 * builds the title bar and enables JavaScript, then setUrl reads the order number, amount and type
 * and loads the URL returned by getAppClient().getAlipayUrl. A WebViewClient keeps every followed
 * link inside the same WebView and drives the progress bar: shown when a page starts, hidden when
 * it finishes or fails. RESULT_OK is set once setup runs, and nothing in this class changes it
 * later.
 */
package com.welvidex.gophar.ui.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

public class PayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup runs only when the base class reports isInitialized(); otherwise no layout, page
        // or result is set here.
        if (isInitialized()) {

            setContentView(R.layout.order_pay_activity);

            titleView = (TitleView) findViewById(R.id.title_bar);
            titleView.setTitleWithBack("支付", new TitleView.OnLeftClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });

            progressBar = (ProgressBar)findViewById(R.id.progressBar);
            webView = (WebView) findViewById(R.id.payWebView);

            // 设置JS可用
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // setUrl calls loadUrl on webView, so it must run after webView is looked up above.
            setUrl();

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the URL here and returning true keeps navigation inside this WebView
                    // rather than handing it to another app.
                    view.loadUrl(url);
                    return true;
                }

                // 网页开始加载时显示进度条
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);

                }

                // 网页加载结束时隐藏进度条
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }

                // 网页加载错误时隐藏进度条
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    super.onReceivedError(view, errorCode, description, failingUrl);
                    progressBar.setVisibility(View.GONE);

                }
            });
            // The caller receives RESULT_OK whenever this screen was set up, whether or not the
            // page loaded or payment finished.
            setResult(Activity.RESULT_OK);
        }
    }

    private WebView webView;
    private int type;
    private void setUrl() {
        // Read as a String; PayWaySelActivity.zfbPay puts its zfbPayId string under this key, not
        // the numeric order id.
        String payId = getIntent().getStringExtra("orderNum");
        Double orderPay = getIntent().getDoubleExtra("orderPay", 0);
        // A missing type defaults to 0, which picks the 药品 label; zfbPay passes no type, so that
        // path always uses it.
        type=getIntent().getIntExtra("type",0);

        try {
            if(type==0) {
                webView.loadUrl(getAppClient().getAlipayUrl(payId, orderPay, "药品"));
            }else{
                webView.loadUrl(getAppClient().getAlipayUrl(payId, orderPay, "私人医生"));
            }
        }catch (Exception e){
            toastShortInfo("参数错误");
        }

    }

    private ProgressBar progressBar;
    private TitleView titleView;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        return super.onKeyDown(keyCoder, event);
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
