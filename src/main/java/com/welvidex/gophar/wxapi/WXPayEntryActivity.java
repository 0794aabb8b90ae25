/*
 * Reuses the parent's onCreate to hand the intent to WeChat. It replaces onResp to broadcast
 * WeChat's raw errCode without mapping it to 1000, 1001 or 999.
 */
package com.welvidex.gophar.wxapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付结果：以 com.welvidex.gophar.WX_PAY_RESULT 广播（result_code 为微信的 errCode）后关闭
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent("com.welvidex.gophar.WX_PAY_RESULT");
        intent.putExtra("result_code", resp.errCode);
        sendBroadcast(intent);
        finish();
    }
}
