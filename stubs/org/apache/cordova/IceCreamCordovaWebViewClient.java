/* Stand-in for the Cordova 3.x Android API (not served by any registry): the web view client; links on the internal whitelist load in the view, those on the external one open in another app, the rest are dropped. */
package org.apache.cordova;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class IceCreamCordovaWebViewClient extends WebViewClient {

    protected final CordovaInterface cordova;
    protected final CordovaWebView appView;

    public IceCreamCordovaWebViewClient(CordovaInterface cordova, CordovaWebView appView) {
        this.cordova = cordova;
        this.appView = appView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String lower = url.toLowerCase();
        boolean webContent = lower.startsWith("http:") || lower.startsWith("https:")
            || lower.startsWith("file:") || lower.startsWith("about:") || lower.startsWith("data:");
        if (webContent && appView.isInternal(url)) {
            return false;
        }
        if (appView.isExternal(url)) {
            try {
                cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.w("CordovaWebViewClient", "no app for " + url);
            }
        } else {
            Log.w("CordovaWebViewClient", "not whitelisted: " + url);
        }
        return true;
    }
}
