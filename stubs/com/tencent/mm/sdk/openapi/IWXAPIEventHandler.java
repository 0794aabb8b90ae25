/* Stand-in for the WeChat open SDK (not served by any registry): the app's side of WeChat's
   answers. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
