/*
 * Gives the web layer the host BaseActivity's login state: "login" returns the current token,
 * first opening LoginActivity for a result when no user is logged in; "getUserInfo" returns the
 * serialized user object; "getTokenId" returns the token; "isUserLogin" returns 1 or 0. The login
 * flow finishes in onActivityResult, which matches REQUEST_CODE_LOGIN and answers on the callback
 * context stored by the latest execute call. Hosts of the wrong type get error -4 or -1, depending
 * on the action.
 */
package com.welvidex.gophar.cordova;

import android.content.Intent;

import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.mycenter.LoginActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPlugin  extends CordovaPlugin {
    /**
     * Identifies the login screen's result in onActivityResult; results carrying any other request
     * code are ignored.
     */
    private static final int REQUEST_CODE_LOGIN = 111;
    /**
     * Overwritten by every execute, so a pending login is answered on whichever context was stored
     * last.
     */
    private CallbackContext callbackContext;
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
        throws JSONException {
        this.callbackContext = callbackContext;
        boolean result = true;
        if (action.equals("login"))
            login();
        else if (action.equals("getUserInfo"))
            getUserInfo();
        else if (action.equals("getTokenId"))
            getTokenId();
        else if (action.equals("isUserLogin"))
            isUserLogin();
        else {
            result = false;
        }
        return result;
    }

    private void login() {
        if(cordova.getActivity() instanceof CordovaInterface){
            // Reading the login state needs the host to be a BaseActivity as well as a
            // CordovaInterface.
            boolean isUserLogin = ((BaseActivity)cordova.getActivity()).getLoginInfo().isUserLogin();
            if(!isUserLogin){
                CordovaInterface cordovaInterface = (CordovaInterface) cordova.getActivity();
                // Registering before startActivityForResult lets the login screen's result reach
                // this plugin's onActivityResult.
                cordovaInterface.setActivityResultCallback(this);
                Intent intent = new Intent(cordova.getActivity(), LoginActivity.class);
                cordova.getActivity().startActivityForResult(intent, REQUEST_CODE_LOGIN);
            }else if(cordova.getActivity() instanceof BaseActivity){
                BaseActivity activity = (BaseActivity) cordova.getActivity();
                String userInfoStr = activity.getLoginInfo().getToken();
                // Already logged in: replies at once with the token, the same value a successful
                // login flow returns.
                callbackContext.success(userInfoStr);
            }
            else{
                callbackContext.error(-1);
            }
        }else{
            callbackContext.error(-4);
        }
    }

    private void getUserInfo() {
        if(cordova.getActivity() instanceof BaseActivity){
            BaseActivity activity = (BaseActivity) cordova.getActivity();
            UserInfo2 userInfo = activity.getLoginInfo().getUserInfo();
            // No user info gives a success without payload rather than an error; otherwise
            // serialize fills a fresh JSONObject, and any exception from it becomes error -1.
            if (userInfo == null) {
                callbackContext.success();
            }
            else {
                try {
                    JSONObject jsonUserInfo = new JSONObject();
                    userInfo.serialize(jsonUserInfo);
                    callbackContext.success(jsonUserInfo);
                }catch (Exception e){
                    callbackContext.error(-1);
                }

            }
        }else{
            callbackContext.error(-4);
        }
    }

    private void getTokenId() {
        if(cordova.getActivity() instanceof BaseActivity){
            BaseActivity activity = (BaseActivity) cordova.getActivity();
            String tokenId = activity.getLoginInfo().getToken();
            // A null token gives an empty success, so the web side must read an empty result as
            // having no token.
            if(tokenId == null){
                callbackContext.success();
            }else{
                callbackContext.success(tokenId);
            }
        }else{
            callbackContext.error(-1);
        }
    }

    private void isUserLogin() {
        if(cordova.getActivity() instanceof BaseActivity){
            BaseActivity activity = (BaseActivity) cordova.getActivity();
            // Sent as an int, 1 when logged in and 0 otherwise, rather than a boolean.
            int result = 0;
            if(activity.getLoginInfo().isUserLogin()){
                result = 1;
            }
            callbackContext.success(result);
        }else{
            callbackContext.error(-4);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_LOGIN) {
            // On RESULT_OK the token is read from login info after the login screen returns; any
            // other code, including RESULT_CANCELED when the user backs out, yields error -2.
            if (resultCode == cordova.getActivity().RESULT_OK) {
                BaseActivity activity = (BaseActivity) cordova.getActivity();
                String userInfoStr = activity.getLoginInfo().getToken();
                callbackContext.success(userInfoStr);
            }
            else {
                callbackContext.error(-2);
            }
        }
    }

}
