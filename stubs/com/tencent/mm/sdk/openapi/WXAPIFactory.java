/* Stand-in for the WeChat open SDK (not served by any registry): no WeChat app is installed
   unless the system property wechat.installed is true. When it is, WeChat answers each request
   by starting the requesting app's entry activity (wxapi.WXPayEntryActivity for a payment,
   wxapi.WXEntryActivity for anything else) with the errCode "cancelled by the user", in the
   extra wx_errcode that handleIntent reads: it never pays and never shares. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId) {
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
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                String pkg = context.getPackageName();
                String entry = req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
                context.startActivity(new Intent().setClassName(pkg, pkg + entry)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("wx_errcode", BaseResp.ErrCode.ERR_USER_CANCEL));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("wx_errcode")) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("wx_errcode", 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
