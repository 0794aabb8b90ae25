/* Stand-in for the Sina Weibo share SDK (not served by any registry): a multi-message answer
   to a request from the Weibo app. */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class ProvideMultiMessageForWeiboResponse extends BaseResponse {
    public WeiboMultiMessage multiMessage;
}
