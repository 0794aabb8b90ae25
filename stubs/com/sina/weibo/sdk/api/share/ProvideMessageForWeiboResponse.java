/* Stand-in for the Sina Weibo share SDK (not served by any registry): a single-message answer
   to a request from the Weibo app. */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class ProvideMessageForWeiboResponse extends BaseResponse {
    public WeiboMessage message;
}
