/*
 * Shares a web page link to Weixin, to a chat or to Moments according to the flag given at
 * construction. The constructor creates the Weixin API and registers it with the app id from
 * resources. share builds a webpage message from the ShareConfig and sends it. Only the
 * not-installed case is broadcast from here.
 */
package com.welvidex.share.weixin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welvidex.share.BaseShare;
import com.welvidex.share.R;
import com.welvidex.share.ShareConfig;
import com.welvidex.share.util.ImageUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享（好友、朋友圈）
 */
public class WeixinShare extends BaseShare {

    private Activity mActivity;
    private IWXAPI mWXApi;
    private ShareConfig shareConfig;
    private boolean toMoments;

    public WeixinShare(Activity activity, ShareConfig shareConfig, boolean toMoments) {
        mActivity = activity;
        this.shareConfig = shareConfig;
        this.toMoments = toMoments;
        String appId = activity.getString(R.string.weixin_app_id);
        mWXApi = WXAPIFactory.createWXAPI(activity, appId);
        mWXApi.registerApp(appId);
    }

    /**
     * 未安装微信时广播 998；分享结果由 wxapi.WXEntryActivity 广播。
     */
    @Override
    public void share() {
        // Checked before any message is built, so nothing is sent when Weixin is missing; status
        // 998 lets the caller report it.
        if (!mWXApi.isWXAppInstalled()) {
            sendBroadcast(998);
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareConfig.getTargetUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = shareConfig.getTitle();
        message.description = shareConfig.getSummary();
        // 本地图片作缩略图，网络图片不带缩略图
        String img = shareConfig.getImgUrl();
        if (!TextUtils.isEmpty(img) && !img.trim().startsWith("http://") && !img.trim().startsWith("https://")) {
            message.thumbData = ImageUtil.compressBitmap(img);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        // toMoments true selects WXSceneTimeline, which is Moments; false selects WXSceneSession,
        // which is a chat.
        req.scene = toMoments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mWXApi.sendReq(req);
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
