/*
 * Displays one advertisement's content page in a WebView and lets the user share it. onCreate
 * returns early unless the base activity reports that it is initialized. Otherwise it reads the
 * Advertising object and a share flag from the intent, builds the title bar with or without a
 * share button, registers a receiver for share results and loads the content URL. Sharing, from
 * the title button or the menu, builds a ShareConfig and launches ShareActivity, whose outcome
 * arrives later as a broadcast shown in a toast. The WebView is paused and resumed with the
 * activity, and the receiver is unregistered on destroy.
 */
package com.welvidex.gophar.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welvidex.datainterface.gophar.Advertising;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapUtil;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.share.ShareActivity;
import com.welvidex.share.ShareConfig;

import java.io.File;
import java.io.IOException;

public class AdsActivity extends BaseActivity {

    private WebView webView;
    private Advertising advertising;
    private ProgressBar progressBar;
    /**
     * Taken from the "show_share" extra with a default of true; false builds a title bar without
     * the share button.
     */
    private boolean share;

    private TitleView titleView;

    /**
     * Handles only the share action; a missing "key_status" gives 0, which getStatusStr reports as
     * another error.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.welvidex.gophar.SHARE_ACTION")) {
                int status = intent.getIntExtra("key_status", 0);
                intent.getIntExtra("key_type", 0);
                Toast.makeText(AdsActivity.this, getStatusStr(status), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves every field null, including titleView, which onDestroy uses to
        // tell whether the receiver was registered.
        if (!isInitialized()) return;

        setContentView(R.layout.ads_activity);

        share = getIntent().getBooleanExtra("show_share", true);
        // Read right after this line for the title and later for the content URL, so the extra is
        // expected to be present.
        advertising = (Advertising) getIntent().getSerializableExtra("home_ads");

        titleView = (TitleView) findViewById(R.id.title_bar);
        if (!share) {
            titleView.setTitleWithBack(advertising.getTitle(), new TitleView.OnLeftClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        } else {
            titleView.setTitleWithBackAndRightButton(advertising.getTitle(), R.drawable.share1, new TitleView.OnLeftClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            }, new TitleView.OnRightClickListener() {
                @Override
                public void onRightClick(View rightButton) {
                    showShare();
                }
            });
        }
        registerBoradcastReceiver();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true); // 设置允许访问文件数据

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        // Starts the page at 25 percent scale, and the zoom settings let the user zoom from there.
        webView.setInitialScale(25);

        webSettings.setBuiltInZoomControls(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(advertising.getContentUrl());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at each page start and hidden on finish or error, so the bar follows the
                // latest navigation.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Returns the path of a new temp PNG in the external cache, falling back to the internal
     * cache, after passing the launcher icon and path to BitmapUtil. It returns null if no
     * directory or file could be obtained, and each call creates another file.
     */
    private String getLogo() {
        String fileName = null;
        File cacheDir = getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = getCacheDir();
        }
        if (cacheDir == null) {
            Log.e("ads", "获取临时目录失败");
        } else {
            File tempFile = null;
            try {
                tempFile = File.createTempFile("screen", ".png", cacheDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (tempFile == null) {
                Log.e("ads", "创建截屏文件失败");
            } else {
                BitmapUtil.setLogoBitmap(AdsActivity.this, R.drawable.ic_launcher, tempFile.getAbsolutePath());
                fileName = tempFile.getAbsolutePath();
            }
        }
        return fileName;
    }

    private void showShare() {
        String imgUrl;
        // An advertisement whose image URL is empty is shared with the launcher icon image from
        // getLogo instead.
        if (share && advertising.getImgUrl().equals("")) {
            imgUrl = getLogo();
        } else {
            imgUrl = advertising.getImgUrl();
        }

        // A null path from getLogo means nothing is shared.
        if (imgUrl != null) {
            ShareConfig shareConfig = new ShareConfig();
            shareConfig.setContent(advertising.getTitle());
            shareConfig.setSummary(advertising.getTitle());
            // The shared link is the same content URL the WebView shows, while the title and app
            // name both come from the app name string.
            shareConfig.setTargetUrl(advertising.getContentUrl());
            shareConfig.setTitle(getString(R.string.app_name));
            shareConfig.setImgUrl(imgUrl);
            shareConfig.setWbDefaultText(advertising.getTitle());
            shareConfig.setAppName(getString(R.string.app_name));
            shareConfig.setLogo(R.drawable.ic_launcher);
            Intent intent = new Intent(AdsActivity.this, ShareActivity.class);
            intent.putExtra("shareConfig", shareConfig);
            startActivity(intent);
        }
    }

    /**
     * Called once from onCreate; the matching unregister is in onDestroy.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // 注册广播
        myIntentFilter.addAction("com.welvidex.gophar.SHARE_ACTION");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private String getStatusStr(int status) {
        String str = null;
        // Maps share status codes to messages: 1000 is success, 1001 is cancelled, 999 is failure
        // and 998 means the client app is missing or unofficial; any other code gives a generic
        // error.
        switch (status) {
            case 1000:
                str = "分享成功";
                break;
            case 1001:
                str = "取消分享";
                break;
            case 999:
                str = "分享失败";
                break;
            case 998:
                str = "未安装该客户端应用或该客户端是非官方版本。";
                break;
            default:
                str = "其他错误";
        }
        return str;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items return true; any other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_share) {
            showShare();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ads, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView together with the activity, and onResume resumes it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // titleView is set only when onCreate got past the initialization check, which is also
        // when the receiver was registered, so an activity that returned early does not unregister
        // a receiver it never added.
        if (titleView != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }
}
