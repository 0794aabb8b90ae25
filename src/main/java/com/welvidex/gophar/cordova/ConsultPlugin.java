/*
 * Exposes two consult actions to the Cordova web layer: "start" checks four positional arguments
 * and hands them to the host BaseActivity's startConsult, while "doctorList" opens
 * ConsultDoctorActivity with an origin type and id as extras. execute stores the callback context
 * in a field and registers the plugin as the host's activity-result callback before dispatching,
 * so onActivityResult later answers the most recent call. Failures are reported as numeric error
 * codes rather than thrown exceptions.
 */
package com.welvidex.gophar.cordova;

import android.app.Activity;
import android.content.Intent;

import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CordovaActivity;
import com.welvidex.gophar.ui.consult.ConsultDoctorActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class ConsultPlugin extends CordovaPlugin {

    /**
     * Replaced by every execute call, so onActivityResult and the action methods always reply on
     * the context of the latest call.
     */
    private CallbackContext callbackContext;

    public boolean execute(final String action, CordovaArgs args,
        CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        boolean result = true;
        // The host must be a CordovaActivity; otherwise error -4 is sent, yet result stays true,
        // so Cordova still treats the action as handled.
        if (cordova.getActivity() instanceof CordovaActivity) {
            CordovaActivity activity = (CordovaActivity) cordova.getActivity();
            activity.setActivityResultCallback(this);
            if (action.equals("start"))
                start(args);
            else if (action.equals("doctorList"))
                doctorList(args);
            else
                result = false;
        }
        else
            callbackContext.error(-4);
        return result;
    }

    private void start(CordovaArgs args) {
        int type;
        String doctorName;
        long orderId;
        int originType;
        try {
            type = args.getInt(0);
            doctorName = args.getString(1);
            orderId = args.getLong(2);
            originType = args.getInt(3);
            // Allowed ranges are type 0..2 and originType 0..7; e.g. type 3 or originType 8 jump
            // to the catch and yield error -3, as do missing or non-numeric arguments.
            if (type < 0 || type > 2)
                throw new Exception();
            if (originType < 0 || originType > 7)
                throw new Exception();
            // originType 3 or 4 also needs a non-zero orderId; originType 3 with orderId 0 is
            // rejected with -3.
            if ((originType == 3 || originType == 4) && orderId == 0)
                throw new Exception();
        }
        catch (Exception e) {
            callbackContext.error(-3);
            return;
        }
        if(cordova.getActivity() instanceof BaseActivity){
            BaseActivity activity = (BaseActivity) cordova.getActivity();
            // false and null are fixed values for the two extra parameters; success is sent as
            // soon as this call returns, without waiting for the consult screen.
            activity.startConsult(type, doctorName, false, originType, orderId,null);
            callbackContext.success();
        }else{
            callbackContext.error(-4);
        }

    }

    private void doctorList(CordovaArgs args) {
        try {
            int originType = args.getInt(0);
            long originId = args.getLong(1);
            Activity activity = cordova.getActivity();
            // Success is reported once the activity is launched, not when it closes; a missing or
            // unparsable argument skips the launch and yields -3.
            activity.startActivity(new Intent(cordova.getActivity(), ConsultDoctorActivity.class)
                .putExtra("origin_type", originType)
                .putExtra("origin_id", originId));
            callbackContext.success();
        }
        catch (Exception e) {
            callbackContext.error(-3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every activity result, whatever its request or result code, is answered with a plain
        // success on the stored context.
        callbackContext.success();
    }
}
