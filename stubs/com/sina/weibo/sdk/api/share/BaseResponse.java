/* Stand-in for the Sina Weibo share SDK (not served by any registry): a response; errCode 0 is
   done, 1 cancelled, 2 failed. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String transaction;
    public String reqPackageName;
}
