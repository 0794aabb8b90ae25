/*
 * Handles "send" by opening ShareActivity with a ShareConfig built from four positional arguments:
 * title, content URL, image URL and summary. A missing summary falls back to the content URL, and
 * a missing image URL falls back to a temporary PNG of the launcher icon written to a cache
 * directory. The outcome arrives later as a broadcast, which a receiver registered by send turns
 * into success or an error code on the stored callback context; onDestroy unregisters that
 * receiver.
 */
package com.welvidex.gophar.cordova;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapUtil;
import com.welvidex.gophar.ui.common.CordovaActivity;
import com.welvidex.share.ShareActivity;
import com.welvidex.share.ShareConfig;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class SharePlugin extends CordovaPlugin {

    private static final String TAG = "SharePlugin";

    private CallbackContext callbackContext;
    /**
     * Set by send and used afterwards by showShareWindow, getLogo, the receiver registration and
     * onDestroy.
     */
    private CordovaActivity cordovaActivity;

    /**
     * At most one receiver is registered at a time; registerBoradcastReceiver unregisters the
     * previous one before creating a new one.
     */
    private BroadcastReceiver mBroadcastReceiver = null;

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
        throws JSONException {
        this.callbackContext = callbackContext;
        boolean result = true;
        if (action.equals("send"))
            send(args);
        else
            result = false;
        return result;
    }

    private void send(CordovaArgs params) {
        if(cordova.getActivity() instanceof CordovaActivity) {
            cordovaActivity = (CordovaActivity) cordova.getActivity();
            String title = null;
            String contentUrl = null;
            String imgUrl = null;
            String summary = null;

            // Read errors are swallowed: arguments read before the failure keep their values, the
            // rest stay null and are handled by the checks below.
            try {
                title = params.getString(0);
                contentUrl = params.getString(1);
                imgUrl = params.getString(2);
                summary = params.getString(3);
            } catch (Exception e) {
            }

            // Title and content URL are required; null or "" for either yields error -3.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(contentUrl)) {
                callbackContext.error(-3);
            }else{
                // JSONArray.getString turns a JSON null into the text "null", so that text counts
                // as missing; e.g. summary "null" becomes the content URL.
                if(summary == null || summary.equals("null"))
                    summary = contentUrl;
                if(imgUrl == null || imgUrl.equals("null")){
                    // When no cache directory or temp file is available, getLogo returns null and
                    // the share is abandoned with error -1.
                    imgUrl = getLogo();
                    if(imgUrl == null){
                        callbackContext.error(-1);
                        return;
                    }
                }
                showShareWindow(title, contentUrl, imgUrl, summary);
                // The callback and receiver are set up after the share screen is launched; the
                // receiver is what carries the share outcome back to callbackContext.
                cordovaActivity.setActivityResultCallback(SharePlugin.this);
                registerBoradcastReceiver();
            }

        }else{
            callbackContext.error(-1);
        }
    }

    private void showShareWindow(String title ,String contentUrl,String imgUrl,String summary) {

        ShareConfig config = new ShareConfig();
        config.setContent(title);
        config.setSummary(summary);
        config.setTargetUrl(contentUrl);
        config.setTitle(title);
        config.setImgUrl(imgUrl);
        config.setWbDefaultText(title);
        config.setAppName(cordovaActivity.getResources().getString(R.string.app_name));
        config.setLogo(R.drawable.ic_launcher);
        Intent intent = new Intent(cordovaActivity, ShareActivity.class);
        intent.putExtra("shareConfig", config);
        cordovaActivity.startActivity(intent);
    }

    private String getLogo() {
        String path = null;
        File file = null;
        // Prefers the external cache directory and falls back to the internal one when external
        // storage gives none.
        File dir = cordovaActivity.getExternalCacheDir();
        if (dir == null)
            dir = cordovaActivity.getCacheDir();
        if (dir == null) {
            Log.e("ads", "获取临时目录失败");
        }
        else {
            try {
                // createTempFile inserts a unique number between "screen" and ".png", so each call
                // creates a new file in that directory.
                file = File.createTempFile("screen", ".png", dir);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            if (file == null) {
                Log.e("ads", "创建截屏文件失败");
            }
            else {
                // BitmapUtil writes the launcher icon into the new file, whose absolute path then
                // becomes the share image.
                BitmapUtil.setLogoBitmap(cordovaActivity,R.drawable.ic_launcher,file.getAbsolutePath());
                path = file.getAbsolutePath();
            }
        }
        return path;
    }

    public void registerBoradcastReceiver() {
        if (mBroadcastReceiver != null) {
            cordovaActivity.unregisterReceiver(mBroadcastReceiver);
        }
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.welvidex.gophar.SHARE_ACTION")) {
                    int status = intent.getIntExtra("key_status",0);
                    // Status mapping: 1000 gives success, 1001 error -2, 998 error -5, and 999 or
                    // any other value, including a missing extra that defaults to 0, error -1.
                    switch (status){
                        case 998:
                            callbackContext.error(-5);
                            break;
                        case 999:
                            callbackContext.error(-1);
                            break;
                        case 1000:
                            callbackContext.success();
                            break;
                        case 1001:
                            callbackContext.error(-2);
                            break;
                        default:
                            callbackContext.error(-1);
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach the receiver, and onReceive checks the action
        // again before reading the status.
        filter.addAction("com.welvidex.gophar.SHARE_ACTION");
        cordovaActivity.registerReceiver(mBroadcastReceiver, filter);
        Log.e(TAG, "register wxPayReciever" + mBroadcastReceiver.hashCode());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if a receiver exists, then clears the field so the same receiver is not
        // unregistered twice.
        if (mBroadcastReceiver != null) {
            Log.e(TAG, "onDestroy wxPayReciever" + mBroadcastReceiver.hashCode());
            cordovaActivity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }
}
