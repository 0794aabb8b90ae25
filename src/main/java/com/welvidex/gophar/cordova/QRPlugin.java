/*
 * Handles "scan" by launching QRCodeCaptureActivity for a result with request code 11 and a
 * "netState" extra of 1, then returns the text in the result's "result" extra to the web layer. A
 * non-OK result code yields error -2.
 */
package com.welvidex.gophar.cordova;

import android.content.Intent;
import android.os.Bundle;

import com.welvidex.qrcode.activity.QRCodeCaptureActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class QRPlugin extends CordovaPlugin {

    CallbackContext callbackContext;

    public boolean execute(String action, String args, CallbackContext callbackContext)
        throws JSONException {

        boolean result = true;
        if (action.equals("scan")) {
            this.callbackContext = callbackContext;
            scan();
        }
        else {
            // Any other action returns false, and the callback context is left untouched.
            result = false;
        }
        return result;
    }

    private void scan() {
        // Registering as activity-result callback routes the host's result into onActivityResult;
        // the capture screen is started whatever the host type.
        if (cordova.getActivity() instanceof CordovaInterface) {
            CordovaInterface cordovaInterface = (CordovaInterface) cordova.getActivity();
            cordovaInterface.setActivityResultCallback(this);
        }
        cordova.getActivity().startActivityForResult(
            new Intent(
                (cordova.getActivity()),
                QRCodeCaptureActivity.class).putExtra(
                "netState",
                1), 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK is a static constant read through the activity instance; the request code is
        // not checked, so any result delivered here is treated as a scan result.
        if (resultCode == cordova.getActivity().RESULT_OK) {
            Bundle bundle = intent.getExtras();
            String result = bundle.getString("result");
            callbackContext.success(result);

        }
        else {
            callbackContext.error(-2);
        }
    }



}
