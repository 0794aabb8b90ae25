/* Stand-in for the Cordova 3.x Android API (not served by any registry): the web view's chrome client, made by CordovaWebView.makeWebChromeClient. */
package org.apache.cordova;

import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {

    protected final CordovaInterface cordova;
    protected final CordovaWebView appView;

    CordovaChromeClient(CordovaInterface cordova, CordovaWebView appView) {
        this.cordova = cordova;
        this.appView = appView;
    }
}
