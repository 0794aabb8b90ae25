/* Stand-in for the Cordova 3.x Android API (not served by any registry): the base of the app's plug-ins; execute with the raw JSON arguments falls through to the CordovaArgs overload. */
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    public CordovaInterface cordova;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
    }

    public boolean execute(String action, String rawArgs, CallbackContext callbackContext)
        throws JSONException {
        return execute(action, new CordovaArgs(new JSONArray(rawArgs)), callbackContext);
    }

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
        throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onDestroy() {
    }
}
