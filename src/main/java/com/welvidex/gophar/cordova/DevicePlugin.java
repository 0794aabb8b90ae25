/*
 * Answers the "getInfo" action with one JSON object describing device and app: a device id from
 * DeviceIdUtil, hardware plus model, the OS release, a fixed app version string, the host
 * activity's channel code, and fixed OS type and app id values. The host must be a BaseActivity;
 * any other host, or any exception while building the object, yields error -1.
 */
package com.welvidex.gophar.cordova;

import android.os.Build;

import com.welvidex.gophar.common.DeviceIdUtil;
import com.welvidex.gophar.ui.common.BaseActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicePlugin extends CordovaPlugin {

    CallbackContext callbackContext;

    /**
     * This overload takes its arguments as a raw string, which is never read; only "getInfo"
     * returns true.
     */
    public boolean execute(String action, String args, CallbackContext callbackContext)
        throws JSONException {

        boolean result = true;
        if (action.equals("getInfo")) {
            this.callbackContext = callbackContext;
            getInfo();
        }
        else {
            result = false;
        }
        return result;
    }

    private void getInfo(){
        if(cordova.getActivity() instanceof BaseActivity){
            BaseActivity activity = (BaseActivity) cordova.getActivity();
            try{
                String deviceId = DeviceIdUtil.getDeviceId(activity);
                String channelCode = activity.getChannelCode();
                String version = "2.4.6.1020";
                JSONObject result = new JSONObject();
                result.put("imei", deviceId);//设备号
                result.put("deviceType", getDeviceType());//设备类型
                result.put("sysVersion", getOsVersion());//系统版本
                result.put("version", version);//app版本
                result.put("channel", channelCode);//渠道号
                result.put("osType", "android");
                result.put("appId","com.welvidex.gophar");
                callbackContext.success(result);
            }catch (Exception e){
                callbackContext.error(-1);
            }
        }else{
            callbackContext.error(-1);
        }
    }

    private String getDeviceType() {
        // Joins Build.HARDWARE and Build.MODEL with a single space between them.
        return Build.HARDWARE + " " + Build.MODEL;
    }

    private String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

}
