package com.welvidex.share.weixin;

import android.app.Activity;
import android.content.Intent;

import com.welvidex.share.BaseShare;
import com.welvidex.share.R;
import com.welvidex.share.ShareConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享（好友、朋友圈）
 */
public class WeixinShare extends BaseShare {

    private Activity mActivity;
    private IWXAPI mWXApi;

    public WeixinShare(Activity activity, ShareConfig shareConfig) {
        mActivity = activity;
        String appId = activity.getString(R.string.weixin_app_id);
        mWXApi = WXAPIFactory.createWXAPI(activity, appId);
        mWXApi.registerApp(appId);
    }

    /**
     * 未安装微信时广播 998。
     * 微信 SDK 的替身只有支付请求，没有分享消息（WXMediaMessage、SendMessageToWX.Req），
     * 无法发出分享请求，此时广播 999。
     */
    @Override
    public void share() {
        if (!mWXApi.isWXAppInstalled()) {
            sendBroadcast(998);
        } else {
            sendBroadcast(999);
        }
    }

    /**
     * 广播发送，key_type 3 表示微信
     */
    private void sendBroadcast(int status) {
        Intent intent = new Intent("com.welvidex.gophar.SHARE_ACTION");
        intent.putExtra("key_type", 3);
        intent.putExtra("key_status", status);
        mActivity.sendBroadcast(intent);
    }
}
