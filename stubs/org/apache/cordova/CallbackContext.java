/* Stand-in for the Cordova 3.x Android API (not served by any registry): the page-side callback of one plug-in call; it records the last result and hands it to the web view. */
package org.apache.cordova;

import android.util.Log;

import org.json.JSONObject;

public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;
    private PluginResult lastResult;
    private boolean finished;

    CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public synchronized void sendPluginResult(PluginResult result) {
        if (finished) {
            Log.w("CallbackContext", "result after the last one for " + callbackId + " dropped");
            return;
        }
        finished = true;
        lastResult = result;
        webView.sendPluginResult(result, callbackId);
    }

    public synchronized PluginResult getLastResult() {
        return lastResult;
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(int message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(int message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
