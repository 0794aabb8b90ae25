/*
 * Shows a self-monitoring guide page in a WebView, under a title bar with a back action and two
 * buttons. The app client turns the page path into an absolute URL and JavaScript is enabled.
 * Links open inside the same WebView, and a progress bar is visible from each page start until it
 * finishes or fails. The purchase button opens AdsActivity with an Advertising entry built on the
 * spot, and the test-measure button just closes the screen.
 */
package com.welvidex.gophar.ui.health;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.welvidex.datainterface.gophar.Advertising;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.main.AdsActivity;

/**
 * 健康指导
 */
public class HealthGuideActivity extends BaseActivity {
    private TitleView titleView;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Relative page name. getContextAbsoluteUrl turns it into the full address loaded at the end
     * of onCreate.
     */
    private final String GUIDE_WEB_URL = "doctor_sign.jsp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_guide_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleView.setTitleWithBack("自我监测", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        Button btnTestMeasure = (Button) findViewById(R.id.btnTestMeasure);
        btnTestMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whichever activity opened it.
                finish();
            }
        });
        Button btnBuy = (Button) findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HealthGuideActivity.this,AdsActivity.class);
                // Built here rather than fetched: an empty image URL, a fixed title, and the
                // client's device-purchase URL as content. AdsActivity receives it under the
                // home_ads key with show_share set to true.
                Advertising advertising = new Advertising();
                advertising.setImgUrl("");
                advertising.setTitle("购买设备");
                advertising.setContentUrl(getAppClient().getBuyDevice());
                intent.putExtra("home_ads",advertising);
                intent.putExtra("show_share",true);
                startActivity(intent);
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every page start, including links followed inside the view, so the bar
                // tracks each navigation.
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
                // Hides the bar for failed loads too, so both ways a load can end clear it.
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getAppClient().getContextAbsoluteUrl(GUIDE_WEB_URL));
    }
}
