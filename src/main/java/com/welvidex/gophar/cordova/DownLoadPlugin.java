/*
 * Handles the "start" action by reading a URL from the first argument and passing it to the host
 * CordovaActivity's startDownLoad, reporting success as soon as the download has been handed off.
 * A missing or empty URL yields error -3.
 */
package com.welvidex.gophar.cordova;

import android.text.TextUtils;

import com.welvidex.gophar.ui.common.CordovaActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class DownLoadPlugin extends CordovaPlugin {

    CallbackContext callbackContext;

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
        throws JSONException {
        this.callbackContext = callbackContext;
        boolean result = true;
        if (action.equals("start"))
            downLoad(args);
        else
            result = false;
        return result;
    }

    private void downLoad(CordovaArgs params) {
        String url = null;
        try {
            url = params.getString(0);
        }
        catch (Exception e) {
            callbackContext.error(-3);
        }
        // TextUtils.isEmpty treats both null and "" as empty, so a failed read above also lands in
        // this branch.
        if(TextUtils.isEmpty(url)){
            callbackContext.error(-3);
        }else if(cordova.getActivity() instanceof CordovaActivity){
            CordovaActivity activity = (CordovaActivity) cordova.getActivity();
            activity.startDownLoad(url);
            callbackContext.success();
        }
    }

}
