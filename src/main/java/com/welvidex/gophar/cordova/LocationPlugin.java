/*
 * Bridges device location to the web layer. "start" registers the host's locate receiver and
 * starts its locate service on the UI thread, and the answer arrives later when onLocal is called
 * with coordinates and an address; "getHistory" answers at once from the last LocationInfo held by
 * the application object. Both actions share the callbackContext field, so onLocal completes
 * whichever call came last. onDestroy unregisters the locate receiver.
 */
package com.welvidex.gophar.cordova;

import com.welvidex.gophar.common.LocationInfo;
import com.welvidex.gophar.ui.common.BaseActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationPlugin extends CordovaPlugin{

    /**
     * Overwritten by every execute; getHistory and the later onLocal reply on it.
     */
    private CallbackContext callbackContext;

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
        throws JSONException {
        this.callbackContext = callbackContext;
        boolean result = true;
        if (action.equals("start"))
            start();
        else if(action.equals("getHistory"))
            getHistory();
        else
            result = false;
        return result;
    }

    private void start(){
        // The host must implement CordovaInterface (error -4 otherwise) so the plugin can be the
        // activity-result callback, and must be a BaseActivity (error -1 otherwise) to start
        // locating.
        if(cordova.getActivity() instanceof CordovaInterface){
            CordovaInterface cordovaInterface = (CordovaInterface) cordova.getActivity();
            cordovaInterface.setActivityResultCallback(this);
            if(cordova.getActivity() instanceof BaseActivity){
                BaseActivity baseActivity = (BaseActivity) cordova.getActivity();
                startLocation(baseActivity);
            }else{
                callbackContext.error(-1);
            }
        }else{
            callbackContext.error(-4);
        }
    }

    private void getHistory(){
        if(cordova.getActivity() instanceof BaseActivity){
            BaseActivity baseActivity = (BaseActivity) cordova.getActivity();
            LocationInfo info = baseActivity.getMyApplication().getLocationInfo();
            JSONObject result = new JSONObject();
            try{
                // Any exception from the LocationInfo getters or JSONObject.put is reported as
                // error -4.
                result.put("longitude", info.getLongitude());
                result.put("latitude", info.getLatitude());
                result.put("address", info.getAddress());
                result.put("time",info.getLastUpdateTime());
                callbackContext.success(result);
            }catch (Exception e){
                callbackContext.error(-4);
            }
        }else{
            callbackContext.error(-4);
        }
    }

    private void startLocation(final BaseActivity baseActivity){
        // Cordova calls execute off the UI thread, so registering the receiver and starting the
        // service are posted to the UI thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                baseActivity.registerLocateReceiver();
                baseActivity.startLocateService();
            }
        });
    }


    /**
     * Completes a pending start call with longitude, latitude and address; JSONObject.put rejects
     * NaN or infinite doubles, which ends in error -4 instead of success.
     */
    public void onLocal(double longitude, double latitude , String address){
        JSONObject result = new JSONObject();
        try{
            result.put("longitude", longitude);
            result.put("latitude", latitude);
            result.put("address", address);
        }catch (Exception e){
            callbackContext.error(-4);
            return;
        }
        callbackContext.success(result);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a BaseActivity host has a locate receiver to unregister; other hosts are skipped.
        if(cordova.getActivity() instanceof BaseActivity){
            BaseActivity activity = (BaseActivity) cordova.getActivity();
            activity.unregisterLocateReceiver();
        }
    }
}
