/* Stand-in for the WeChat open SDK (not served by any registry): WeChat's answer to a request,
   handed to the app's entry activity. */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
