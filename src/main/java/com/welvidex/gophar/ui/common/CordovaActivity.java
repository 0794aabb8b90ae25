/*
 * Hosts a Cordova web view that loads the URL passed in the launching intent, and serves as the
 * Cordova host by giving plugins the activity, a thread pool and activity-result routing. Page
 * callbacks drive a loading overlay, an error view and the toolbar title, while the toolbar menu
 * button is switched between share, help and a page-defined JavaScript menu. Choosing share opens
 * a share picker for a result; on return, a background thread fetches the page with Jsoup, pulls
 * out a description and an image, caches the image, then builds a ShareConfig on the UI thread.
 * Page-requested downloads go through DownloadManager, and two broadcast receivers report share
 * outcomes and download completion as toasts until onDestroy unregisters them.
 */
package com.welvidex.gophar.ui.common;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapUtil;
import com.welvidex.gophar.cordova.LocationPlugin;
import com.welvidex.share.BaseShare;
import com.welvidex.share.ShareActivityForCordova;
import com.welvidex.share.ShareConfig;
import com.welvidex.share.sinaWeibo.WBResposeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.IceCreamCordovaWebViewClient;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.Whitelist;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CordovaActivity extends BaseActivity implements CordovaInterface, View.OnClickListener,DownloadListener {
	
	/**
	 * Intent extra holding the page to open; onCreate finishes the activity when it is absent,
	 * onNewIntent just keeps the current page.
	 */
	public static final String KEY_WEB_URL = "web_url";
	
	/**
	 * Global JavaScript function the loaded page must define; it is invoked through a javascript:
	 * URL when the menu button is in menu mode.
	 */
	private final String METHOD_OF_JAVASCRIPT_FOR_MENU = "onMenuClick";
	
	private ImageView imgClose,imgMenu;
	private TextView txtTitle;
	
	private View loadView,errorView;
	private String webUrl;
	protected CordovaWebView appView;
	
	/**
	 * Cached pool handed to plugins through getThreadPool, so it creates threads on demand and
	 * reuses idle ones.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Passed to appView.init as it stands when onCreate reaches that call.
	 */
	protected ArrayList<PluginEntry> pluginEntries;
	protected CordovaPreferences prefs = new CordovaPreferences();
	protected Whitelist internalWhitelist = new Whitelist();
	protected Whitelist externalWhitelist = new Whitelist();
	/**
	 * Plugin that receives the next onActivityResult, and also onLocate results when it is a
	 * LocationPlugin.
	 */
	protected CordovaPlugin activityResultCallback;
	
	/**
	 * Current page-analysis worker; the UI callback compares itself against this field, so nulling
	 * or replacing it discards that worker's result.
	 */
	private Thread getWebInfoThread;
	private BroadcastReceiver mBroadcastReceiver;
	
	private String titleStr = "···";
	
	private boolean isShowMenu = false;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cordova_activity);
		
		imgClose = (ImageView)findViewById(R.id.img_close);
		imgMenu = (ImageView)findViewById(R.id.img_menu);
		txtTitle = (TextView)findViewById(R.id.txt_title);
		
		imgClose.setOnClickListener(this);
		imgMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareWindow();
			}
		});
		
		errorView = findViewById(R.id.error_view);
		appView = (CordovaWebView) findViewById(R.id.tutorialView);
		loadView=findViewById(R.id.loadView);
		
		// Cookies are wiped before the web view is set up, so each opening of this screen starts
		// with no cookies.
		clearCookies(this);
		// Internal whitelist covers only the app's own host; the external one admits any http,
		// https, tel and sms URL.
		internalWhitelist.addWhiteListEntry(getAppClient().getHostAbsoluteUrl("/*"),false);
		externalWhitelist.addWhiteListEntry("http://*", false);
		externalWhitelist.addWhiteListEntry("https://*", false);
		externalWhitelist.addWhiteListEntry("tel:*", false);
		externalWhitelist.addWhiteListEntry("sms:*", false);
		prefs.set("loglevel", "DEBUG");

		@SuppressWarnings("deprecation")
		IceCreamCordovaWebViewClient webViewClient = new IceCreamCordovaWebViewClient(this, appView) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Hides the error view on any new load, so a reload after a failure shows the page
				// again.
				if(errorView.isShown()){
					errorView.setVisibility(View.GONE);
				}
				
				// Every page start resets the menu button to share mode, undoing whatever showHelp
				// or showTitleMenu set for the previous page.
				showShare(true);
				loadView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			};
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadView.setVisibility(View.GONE);
				titleStr = view.getTitle();
				txtTitle.setText(titleStr);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Empties whatever the web view rendered for the failed load before the native
				// error view is shown over it.
				view.loadUrl("javascript:document.body.innerHTML=\"\"");
				loadView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			}
		};
		// makeChromeClient is the overridable hook for the chrome client; the download listener is
		// attached after init.
		appView.init(this, webViewClient, makeChromeClient(appView), pluginEntries, internalWhitelist,
						externalWhitelist, prefs);
		
		appView.setDownloadListener(this);
		
		webUrl = getIntent().getStringExtra(CordovaActivity.KEY_WEB_URL);
		// The share-status receiver is only registered when a URL exists, which is why onDestroy
		// checks it for null.
		if (webUrl != null) {
			appView.loadUrlIntoView(webUrl);
			registerBoradcastReceiver();
		} else {
			toastShortInfo("系统错误");
			finish();
		}
		
		// Registered whether or not a URL was given, matching the unconditional unregister in
		// onDestroy.
		registerReceiver(downLoadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	/**
	 * Field initializers run before onCreate, so this is non-null when onCreate registers it.
	 */
	private BroadcastReceiver downLoadReceiver = new DownLoadCompleteReceiver();

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// Every download the page triggers goes to DownloadManager by URL alone; user agent, MIME
		// type and length are ignored.
		startDownLoad(url);
		
	}

	/** 
	 * 清除cookie，保证每次这里的cookie都是新的
	 */
	public static void clearCookies(Context c) {
		CookieSyncManager.createInstance(c);
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookie();
	}

	
	/**
	 * Queues a download to the public Downloads directory, allowed over mobile data or Wi-Fi but
	 * not while roaming, with a notification that stays after completion.
	 */
	public void startDownLoad(String url){
		DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		//设置允许使用的网络类型，这里是移动网络和wifi都可以
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setVisibleInDownloadsUi(true);
		request.setAllowedOverRoaming(false);
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		Cursor cursor = downloadManager.query(new DownloadManager.Query());
		if (cursor != null) cursor.close();
		checkDir();
		// The saved name comes from getFileName, so two URLs ending in the same segment target the
		// same file name.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getFileName(url));
		request.setTitle("");
		downloadManager.enqueue(request);
		toastShortInfo("开始下载...");
	}
	
	private void checkDir(){
		 String basePath = Environment.getRootDirectory().getAbsolutePath();
		 String path = basePath + File.separator +"download";
		 File file = new File(path);
		 if(!file.exists()) 
			 file.mkdir();
	 }
	
	private String getFileName(String url) {
		String fileName;
		if (url != null) {
			Uri uri = Uri.parse(url);
			fileName = uri.getLastPathSegment();
			if (fileName == null) fileName = "下载";
		} else {
			fileName = "下载";
		}
		return fileName;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		webUrl = intent.getStringExtra(CordovaActivity.KEY_WEB_URL);
		if (webUrl != null) {
			appView.loadUrlIntoView(webUrl);
		}
	}

	/**
	 * Reloading fires onPageStarted again, which hides the error view and shows the loading
	 * overlay.
	 */
	public void onReloadClick(View v) {
		appView.reload();
	}
	
	/**
	 * Spinner dialog shown while a page is analysed; cancelling it interrupts the worker and nulls
	 * getWebInfoThread so that the worker's UI callback does no sharing.
	 */
	private void showProgressDialog(){
		View view = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
		TextView message = (TextView)view.findViewById(R.id.message);
		message.setText("正在提取网页信息...");
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (getWebInfoThread.isAlive()) {
					getWebInfoThread.interrupt();
				}
				getWebInfoThread = null;
			}
		});
		
		// Style 0 is the spinner style.
		progressDialog.setProgressStyle(0);
		progressDialog.show();
		// The custom view replaces the dialog's content only after show() has built the window.
		progressDialog.getWindow().setContentView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close:
			finish();
			break;
		case R.id.img_menu:
			loadJavaScriptMethod();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Share mode reinstalls the share listener because showHelp and showMenu replace it; false
	 * hides the button but keeps its space.
	 */
	public void showShare(boolean isShowShare){
		if(isShowShare){
			imgMenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showShareWindow();
				}
			});
			imgMenu.setImageDrawable(getResources().getDrawable(R.drawable.share1));
			imgMenu.setVisibility(View.VISIBLE);
		}else{
			imgMenu.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Help mode points the button at the server's reportProblem.jsp page, loaded inside the same
	 * web view.
	 */
	public void showHelp(){
		imgMenu.setImageDrawable(getResources().getDrawable(R.drawable.icon_not_found));
		imgMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appView.loadUrl(getAppClient().getContextAbsoluteUrl("reportProblem.jsp"));
			}
		});
		imgMenu.setVisibility(View.VISIBLE);
	}
	
	private void loadJavaScriptMethod(){
		appView.loadUrl("javascript:"+METHOD_OF_JAVASCRIPT_FOR_MENU+"()");
	}
	
	/**
	 * The flag is stored and applied at once; the next onPageStarted still switches the button
	 * back to share mode.
	 */
	public void showTitleMenu(boolean isShow){
		isShowMenu = isShow;
		showMenu();
	}
	
	private void showMenu(){
		if(isShowMenu){
			imgMenu.setOnClickListener(this);
			imgMenu.setImageDrawable(getResources().getDrawable(R.drawable.icon_health_08));
			imgMenu.setVisibility(View.VISIBLE);
		}else{
			imgMenu.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Creates the chrome client used by the given web view.
	 */
	protected CordovaChromeClient makeChromeClient(CordovaWebView webView) {
		return webView.makeWebChromeClient(this);
	}
	
	@Override
	public void onLocate(double longitude, double latitude, String address) {
		super.onLocate(longitude, latitude, address);
		
		// Location results are forwarded only to a pending LocationPlugin; other plugins are
		// ignored.
		if (activityResultCallback != null && activityResultCallback instanceof LocationPlugin) {
			((LocationPlugin) activityResultCallback).onLocal(longitude, latitude, address);
		}
		
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// The only message handled is "exit", which closes the activity; every message returns
		// null.
		if ("exit".equals(id)) {
			super.finish();
		}
		return null;
	}
	
	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.activityResultCallback = plugin;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pending plugin sees every result first, including the share picker's, since
		// showShareWindow does not clear activityResultCallback.
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode, data);
		}
		
		// Request code 111 comes from showShareWindow; a positive "type" extra selects the share
		// channel and starts analysis of the page currently shown.
		if(requestCode == 111 && resultCode == RESULT_OK && data!=null){
			int type = data.getIntExtra("type", 0);
			if(type>0){
				analysis(appView.getUrl(),type);
			}
		}
	}
	
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		// The callback is set before launching so the result can be routed; if launching throws,
		// it is cleared so no plugin waits on a result that will never come, and the exception is
		// rethrown.
		setActivityResultCallback(command);
		try {
			startActivityForResult(intent, requestCode);
		} catch (RuntimeException e) {
			activityResultCallback = null;
			throw e;
		}
	}
	
	private void showShareWindow(){
		Intent intent = new Intent(this,ShareActivityForCordova.class);
		startActivityForResult(intent, 111);
	}
	
	public void registerBoradcastReceiver() {  
        
        mBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction(); 
                // Status codes: 1000 success, 999 failure, 1001 cancelled, 998 missing or
                // unofficial client; anything else falls to the generic message.
                if(action.equals("com.welvidex.gophar.SHARE_ACTION")){ 
                    int status = intent.getIntExtra("key_status", 0); 
                    switch (status) {
                    case 1000:
                    	// On success the page's updateShareTimes function is called so it can
                    	// update its own counter.
                    	appView.loadUrl("javascript:updateShareTimes()");
                    	toastShortInfo("分享成功");
						break;
					case 999:
						toastShortInfo("分享失败");
						break;
					case 1001:
						toastShortInfo("取消分享");
						break;
					case 998:
						toastShortInfo("未安装该客户端应用或该客户端是非官方版本");
						break;
					default:
						toastShortInfo("其他错误");
						break;
					}
                }
			}
		};  
        
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("com.welvidex.gophar.SHARE_ACTION"); 
        registerReceiver(mBroadcastReceiver, intentFilter);  
    }  
	
	/**
	 * Writes the launcher icon into a new temp PNG in the external cache, or the internal cache if
	 * that is unavailable; returns the file path, or null when no directory or file could be
	 * created.
	 */
	private String getLogo(){
        File dir = getExternalCacheDir();
        String imgPath = null;
        if (dir == null) {
            dir = getCacheDir();
        }
        if (dir == null)
            Log.e("ads", "获取临时目录失败");
        else {
            File file = null;
            try {
                file = File.createTempFile("screen", ".png", dir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file == null)
                Log.e("ads", "创建截屏文件失败");
            else {
                BitmapUtil.setLogoBitmap(CordovaActivity.this, R.drawable.ic_launcher, file.getAbsolutePath());
                imgPath = file.getAbsolutePath();
            }
        }
        return imgPath;
	}
	
	
	@Override
	protected void onDestroy() {
		// Destroys the web view, unregisters both receivers and interrupts any running analysis
		// before the superclass teardown.
		if (appView != null) {
			appView.handleDestroy();
		}
		if(mBroadcastReceiver!=null){
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		
		if(getWebInfoThread!=null && getWebInfoThread.isAlive()) 
			getWebInfoThread.interrupt();
		if(downLoadReceiver!=null) unregisterReceiver(downLoadReceiver);
		super.onDestroy();
	}
	
	
	/**
	 * about:blank is skipped because there is no page to fetch; otherwise a new worker replaces
	 * getWebInfoThread, making any earlier worker's result stale.
	 */
	private void analysis(final String url,final int type){
		if(url.equals("about:blank"))
			return;
		getWebInfoThread = new Thread(new Runnable() {
			String description = null;
			String picUrl = null;
			String imgPath = null;
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgressDialog();
					}
				});
				try{
					Document doc=Jsoup.connect(url).get();
					Elements metas = doc.head().getElementsByTag("meta");
					Element body = doc.body();
					Elements paragraphs = body.getElementsByTag("p");
					
					try{
						// Description comes from a meta tag named "description"; failing that,
						// from the first paragraph: the HTML of its last child element, or its own
						// HTML if it has no child elements.
						for (int i = 0; i < metas.size(); i++) {
							String des = metas.get(i).attributes().get("name");
							if (des != null && des.equals("description")) {
								description = metas.get(i).attributes().get("content");
								break;
							}
						}
						if (description == null || description.equals("")) {
							if (paragraphs.size() > 0) {
								if (paragraphs.get(0).children().size() > 0) description = paragraphs.get(0).children().get(paragraphs.get(0).children().size() - 1).html();
								else description = paragraphs.get(0).html();
							}
						}
					}catch(Exception e){}
					
					try{
						// Takes the first img of each paragraph in turn: a src ending in .jpg is
						// accepted, one ending in .gif, .png, .PNG, .GIF or empty is rejected and
						// the search goes on, and any other src is accepted, so "photo.jpeg" wins
						// but "logo.png" is skipped.
						for (int i = 0; picUrl == null && i < paragraphs.size(); i++) {
							Elements paragraphImgs = paragraphs.get(i).getElementsByTag("img");
							if (paragraphImgs.size() > 0) {
								picUrl = paragraphImgs.get(0).attributes().get("src");
								if (picUrl.endsWith(".jpg")) {
									break;
								} else {
									if (picUrl.endsWith(".gif") || picUrl.endsWith(".png") || picUrl.endsWith(".PNG") || picUrl.endsWith(".GIF") || picUrl.equals("")) {
										picUrl = null;
										continue;
									} else break;
								}
							}
						}
	
						// If no paragraph image qualified, the same rule is applied to every img
						// in the body.
						Elements imgs = body.getElementsByTag("img");
						for (int i = 0; picUrl == null && i < imgs.size(); i++) {
							picUrl = imgs.get(i).attributes().get("src");
							if (picUrl.endsWith(".jpg")) {
								break;
							} else {
								if (picUrl.endsWith(".gif") || picUrl.endsWith(".png") || picUrl.endsWith(".PNG") || picUrl.endsWith(".GIF") || picUrl.equals("")) {
									picUrl = null;
									continue;
								} else break;
							}
						}
	
						if (picUrl != null && Uri.parse(picUrl).getHost() == null) {
							picUrl = new URL(new URL(doc.baseUri()), picUrl).toString();
						}
					}catch(Exception e){}
					
					try{
						// The image download is skipped once the progress dialog has interrupted
						// this worker.
						if (picUrl != null && !picUrl.equals("") && !Thread.currentThread().isInterrupted()) {
							imgPath = getImagePath(picUrl);
						}
					}catch(Exception e){}
					
					Log.e("share Information : ", "share imageUrl : " + (picUrl == null ? "" : picUrl) + "--share description : " + description);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// The worker identity is captured here so the UI runnable can tell whether it is
				// still the current analysis.
				final Thread worker = Thread.currentThread();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A cancelled or superseded worker returns before dismissing the dialog or
						// sharing.
						if (getWebInfoThread != worker) return;
						ShareConfig shareConfig = new ShareConfig();
						
						shareConfig.setContent(appView.getTitle()==null?getString(R.string.app_name):appView.getTitle());
						shareConfig.setSummary(description==null || description.length()==0?appView.getUrl():description);
						shareConfig.setTargetUrl(appView.getUrl());
						shareConfig.setTitle(appView.getTitle()==null?getString(R.string.app_name):appView.getTitle());
						// Without a downloaded image, the share falls back to the launcher icon
						// written by getLogo.
						shareConfig.setImgUrl(imgPath==null || imgPath.length()==0?getLogo():imgPath);
						shareConfig.setWbDefaultText(appView.getTitle()==null?getString(R.string.app_name):appView.getTitle());
						shareConfig.setAppName(getString(R.string.app_name));
						shareConfig.setLogo(R.drawable.ic_launcher);
						
						// Type 3 is handed to WBResposeActivity with the config as an extra; every
						// other type goes through BaseShare.create.
						if(type==3){
							Intent intent = new Intent(CordovaActivity.this,WBResposeActivity.class);
							intent.putExtra("shareConfig", shareConfig);
							startActivity(intent);
						}else{
							BaseShare.create(CordovaActivity.this, type, shareConfig).share();
						}
						progressDialog.dismiss();
					}
				});
			}
		});
		getWebInfoThread.start();
		
	}
	
	/**
	 * Downloads the image to a time-stamped file in the external cache with a 15 s connect
	 * timeout; it accepts only HTTP 200 with a known positive length whose 85% is under 1 MiB, so
	 * at most 1,233,618 bytes, and otherwise returns the getLogo path instead.
	 */
	private String getImagePath(String url) throws Exception{
		String path = getExternalCacheDir() + File.separator + "shareCache-" +System.currentTimeMillis() + ".jpg";
        HttpClient client = new DefaultHttpClient();  
        try {
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,15 * 1000);  
        HttpGet get = new HttpGet(url);
        HttpResponse response=client.execute(get);  
        if (response.getStatusLine().getStatusCode() ==  HttpStatus.SC_OK && response.getEntity().getContentLength() > 0 && response.getEntity().getContentLength()*0.85 < 1024 * 1024){  
            InputStream is = response.getEntity().getContent();
            FileOutputStream fos = null;
            try {
            File file = new File(path);
            // The time-stamped name rarely exists already, but any leftover file is replaced
            // rather than appended to.
            if(file.exists()) file.delete();
            file.createNewFile();
            fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                while(true){
                    int length = is.read(buf);
                    if(length==-1) break;
                    fos.write(buf, 0, length);
                }
            } finally {
                // The nested finally still closes the output file even if closing the input stream
                // throws.
                try {
                    is.close();
                } finally {
                    if (fos != null) fos.close();
                }
            }
        }else{
        	path = getLogo();
        }
        } finally {
            // The connection manager is shut down on every path, including when execute or the
            // copy throws.
            client.getConnectionManager().shutdown();
        }
        return path;
	}
	
	private class DownLoadCompleteReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();  
            // Any download-complete broadcast delivered here produces the toast; no download id is
            // checked.
            if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){  
            	toastShortInfo("下载完成");
            }

		}
	}


}
