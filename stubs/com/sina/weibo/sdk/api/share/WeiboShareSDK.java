/* Stand-in for the Sina Weibo share SDK (not served by any registry): no Weibo app here. The API
   reports no supported client; a sent share request is answered as cancelled (errCode 1) at the
   next handleWeiboResponse, and handleWeiboRequest finds no request (onRequest(null)). */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi();
    }

    private static class ShareApi implements IWeiboShareAPI {
        private BaseRequest pending;

        @Override
        public boolean registerApp() {
            return false;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return false;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return -1;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            pending = request;
            return false;
        }

        @Override
        public boolean sendResponse(BaseResponse response) {
            return false;
        }

        @Override
        public boolean handleWeiboRequest(Intent intent, IWeiboHandler.Request handler) {
            if (handler != null) {
                handler.onRequest(null);
            }
            return false;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (pending == null || handler == null) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = 1;
            response.transaction = pending.transaction;
            pending = null;
            handler.onResponse(response);
            return true;
        }
    }
}
