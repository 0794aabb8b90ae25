/*
 * Receives callbacks from the WeChat SDK. onCreate hands the launching intent to the WeChat API.
 * The API calls onResp, which turns the response code into the app's share status, sends it as a
 * broadcast and closes the screen.
 */
package com.welvidex.gophar.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享结果：以 com.welvidex.gophar.SHARE_ACTION 广播（key_type 3，key_status 1000 成功、
 * 1001 取消、999 失败）后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When handleIntent returns false, the screen closes without waiting for onResp.
        if (!WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        int status;
        // Success maps to 1000 and user cancel to 1001; any other errCode maps to 999.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            status = 1000;
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            status = 1001;
        } else {
            status = 999;
        }
        Intent intent = new Intent("com.welvidex.gophar.SHARE_ACTION");
        intent.putExtra("key_type", 3);
        intent.putExtra("key_status", status);
        sendBroadcast(intent);
        // The screen sets no layout and closes as soon as the result is broadcast.
        finish();
    }
}
