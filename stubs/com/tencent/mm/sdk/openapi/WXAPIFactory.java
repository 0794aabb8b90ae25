/* Stand-in for the WeChat open SDK (not served by any registry): no WeChat app is installed
   unless the system property wechat.installed is true; a payment request is accepted but never
   paid and nothing reports a result. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return Boolean.getBoolean("wechat.installed");
            }

            @Override
            public boolean sendReq(PayReq req) {
                return true;
            }
        };
    }
}
