/*
 * Shows a message page in a WebView, loading the URL passed under KEY_URL, with a title-bar button
 * that hands the URL, title and image URL to ShareActivity. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, turns the share-result broadcast into a short toast.
 * Links clicked in the page open in the same WebView, and a progress bar is visible while a page
 * loads.
 */
package com.welvidex.gophar.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.share.ShareActivity;
import com.welvidex.share.ShareConfig;

public class WebActionActivity extends BaseActivity {
	/**
	 * Intent extra keys callers use to pass the page URL, the share image URL and the share title.
	 */
	public static final String KEY_URL = "CONTENT_URL";
	public static final String KEY_IMG_URL = "IMG_URL";
	public static final String KEY_TITLE = "TITLE_STRING";
	private WebView mWebView;
	private ProgressBar progressBar;
	private String contentUrl;
	private String imgUrl;
	private String title;
	private TitleView titleView;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the share-result action is handled; a missing key_status defaults to 0, which
			// getStatusStr maps to the generic error text.
			if(intent.getAction().equals("com.welvidex.gophar.SHARE_ACTION")){
				int status = intent.getIntExtra("key_status", 0);
				intent.getIntExtra("key_type", 0);
				Toast.makeText(WebActionActivity.this, getStatusStr(status), Toast.LENGTH_SHORT).show();
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_webaction_layout);
		contentUrl = getIntent().getStringExtra(KEY_URL);
		imgUrl = getIntent().getStringExtra(KEY_IMG_URL);
		title = getIntent().getStringExtra(KEY_TITLE);
		titleView = (TitleView) findViewById(R.id.title_bar);
		titleView.setTitleWithBackAndRightButton("消息详情", R.drawable.share1, new TitleView.OnLeftClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		}, new TitleView.OnRightClickListener() {
			@Override
			public void onRightClick(View v) {
				showShare();
			}
		});
		mWebView = (WebView) findViewById(R.id.web_view);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		WebSettings webSettings = mWebView.getSettings();  
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Loading the URL here and returning true keeps navigation inside this WebView instead of
		// handing links to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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

			// The bar is hidden on load errors as well as when a page finishes.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
			}
		});
		// With no URL the WebView stays blank, while the back and share buttons still work.
		if (!TextUtils.isEmpty(contentUrl)){
			mWebView.loadUrl(contentUrl);
		}
		// Registered here and unregistered in onDestroy; the two must stay paired, since
		// unregistering a receiver that was never registered throws.
		registerBoradcastReceiver();
	}

	private void showShare() {
		String targetImage = imgUrl;

		// Without an image URL extra the share button does nothing.
		if (targetImage == null) return;
		ShareConfig shareConfig = new ShareConfig();
		shareConfig.setContent(title);
		shareConfig.setSummary(title);
		shareConfig.setTargetUrl(contentUrl);
		shareConfig.setTitle(getString(R.string.app_name));
		shareConfig.setImgUrl(targetImage);
		shareConfig.setWbDefaultText(title);

		shareConfig.setAppName(getString(R.string.app_name));
		shareConfig.setLogo(R.drawable.ic_launcher);
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("shareConfig", shareConfig);
		startActivity(intent);
	}

	public void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.welvidex.gophar.SHARE_ACTION");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Maps the status sent with the share result to a user message: 1000 success, 1001 cancelled,
	 * 999 failed, 998 client app not installed or not official, anything else a generic error.
	 */
	private String getStatusStr(int status){
		String res = "";
		switch (status) {
			case 1000:
				res = "分享成功";
				break;
			case 1001:
				res = "取消分享";
				break;
			case 999:
				res = "分享失败";
				break;
			case 998:
				res = "未安装该客户端应用或该客户端是非官方版本。";
				break;
			default:
				res = "其他错误";
				break;
		}
		return res;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver shows its toasts through this activity, so it is removed when the activity
		// is destroyed.
		unregisterReceiver(mBroadcastReceiver);
		if (mWebView != null){
			mWebView.destroy();
		}
	}
}
