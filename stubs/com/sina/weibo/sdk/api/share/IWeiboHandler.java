/* Stand-in for the Sina Weibo share SDK (not served by any registry): request and response
   handlers. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Request {
        void onRequest(BaseRequest request);
    }

    interface Response {
        void onResponse(BaseResponse response);
    }
}
