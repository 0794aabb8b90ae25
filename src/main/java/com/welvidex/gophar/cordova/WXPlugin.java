/*
 * Bridges a Cordova "pay" action to a WeChat SDK payment request and reports the outcome back to
 * JavaScript. execute stores the callback and passes the seven order arguments to pay, which
 * checks them. initWXPay then registers a broadcast receiver and the WeChat API, and gotoWXpay
 * sends the PayReq. The result arrives later as a WX_PAY_RESULT broadcast, and the receiver
 * resolves the stored callback.
 */
package com.welvidex.gophar.cordova;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.welvidex.gophar.ui.common.CordovaActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class WXPlugin extends CordovaPlugin {
    private static final String TAG = WXPlugin.class.getSimpleName();

    private final String APP_ID = "YOUR_WECHAT_APP_ID";

    private BroadcastReceiver wxPayReciever;
    /**
     * Overwritten on every execute call; the receiver reads this field when a result broadcast
     * arrives, so it answers the most recent call.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        boolean result = false;

        if (action.equals("pay")) {
            result = true;
            pay(args);
        }

        return result;
    }

    private void pay(CordovaArgs args) {
        if (cordova.getActivity() instanceof CordovaActivity) {
            try {
                final String appId = args.getString(0);
                final String partnerId = args.getString(1);
                final String prepayId = args.getString(2);
                final String packageValue = args.getString(3);
                final String nonceStr = args.getString(4);
                final String timeStamp = args.getString(5);
                final String sign = args.getString(6);

                // All seven values must be non-empty; if any is null or empty, the call fails with
                // -3 and nothing is sent to WeChat.
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(prepayId) && !TextUtils.isEmpty(packageValue)
                        && !TextUtils.isEmpty(nonceStr) && !TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(sign)) {
                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(this);
                    // initWXPay must run before gotoWXpay because it creates iwxapi through
                    // registToWX.
                    initWXPay();
                    gotoWXpay(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
                } else {
                    callbackContext.error(-3);
                }
            } catch (Exception e) {
                callbackContext.error(-1);
            }
        } else {
            callbackContext.error(-1);
            return;
        }
    }

    private void gotoWXpay(final String appId, final String partnerId, final String prepayId, final String packageValue, final String nonceStr, final String timeStamp, final String sign) {
        PayReq req = new PayReq();

        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;

        // The callback is not resolved here; only the receiver set up in initWXPay resolves it
        // when a result broadcast arrives.
        iwxapi.sendReq(req);
    }

    private IWXAPI iwxapi;

    private void registToWX() {
        iwxapi = WXAPIFactory.createWXAPI(cordova.getActivity(), null); //初始化微信api
        iwxapi.registerApp(APP_ID); //注册appid
    }

    private void initWXPay() {
        // Removes the receiver from an earlier payment, so repeated pay calls leave only one
        // receiver on the activity.
        if (wxPayReciever != null) {
            cordova.getActivity().unregisterReceiver(wxPayReciever);
        }
        wxPayReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing result_code defaults to 1, so only an explicit 0 counts as success;
                // every other code maps to error -1.
                int errcode = intent.getIntExtra("result_code", 1);
                if (errcode == 0) {
                    // 支付成功
                    callbackContext.success();
                } else {
                    // 支付失败
                    callbackContext.error(-1);
                }
            }
        };

        IntentFilter wxPayReceiverIntentFilter = new IntentFilter();
        wxPayReceiverIntentFilter.addAction("com.welvidex.gophar.WX_PAY_RESULT");
        cordova.getActivity().registerReceiver(wxPayReciever, wxPayReceiverIntentFilter);
        registToWX();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field after unregistering keeps a later destroy from unregistering the same
        // receiver twice.
        if (wxPayReciever != null) {
            cordova.getActivity().unregisterReceiver(wxPayReciever);
            wxPayReciever = null;
        }
    }
}
