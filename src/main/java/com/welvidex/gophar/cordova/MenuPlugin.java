/*
 * Lets the web layer drive the host CordovaActivity's menu: "show" only reports success,
 * "showShare" passes a boolean from the first argument to showShare, and "showHelp" calls
 * showHelp. On a CordovaActivity host the two UI actions are posted to the UI thread and send no
 * callback result; any other host gets error -4.
 */
package com.welvidex.gophar.cordova;

import com.welvidex.gophar.ui.common.CordovaActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class MenuPlugin extends CordovaPlugin {

    private CallbackContext callbackContext;

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
        throws JSONException {
        this.callbackContext = callbackContext;
        boolean result = true;
        if (action.equals("show")) {
            callbackContext.success();
        }
        else if (action.equals("showShare")) {
            if (cordova.getActivity() instanceof CordovaActivity) {
                // optBoolean returns false when the argument is missing or not a boolean, so a
                // call without arguments passes false to showShare.
                final boolean isShowShare = args.optBoolean(0);
                final CordovaActivity activity = (CordovaActivity)cordova.getActivity();
                // showShare and showHelp act on views, so they run through runOnUiThread rather
                // than on the thread that calls execute.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showShare(isShowShare);
                    }
                });
            }
            else {
                callbackContext.error(-4);
            }
        }
        else if (action.equals("showHelp")) {
            if (cordova.getActivity() instanceof CordovaActivity) {
                final CordovaActivity activity = (CordovaActivity)cordova.getActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showHelp();
                    }
                });
            }
            else {
                callbackContext.error(-4);
            }
        }
        else {
            result = false;
        }
        return result;
    }
}
