/*
 * Shares a title, link, summary and image to QQ through the Tencent SDK and reports the outcome by
 * broadcast. share() fills a Bundle from ShareConfig and passes it to shareToQQ with
 * qqShareListener, whose callbacks broadcast a status on the SHARE_ACTION action with key_type 1.
 * When isSupportSSOLogin is false, nothing is sent to QQ and status 998 is broadcast instead.
 */
package com.welvidex.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvidex.share.BaseShare;
import com.welvidex.share.R;
import com.welvidex.share.ShareConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ分享
 */
public class QQShare extends BaseShare {

    private int mExtarFlag = 0x00;
    private int shareTypeImg = 5;
    private int shareType = 1;
    private Activity mcontext;
    private Tencent mTencent;
    private ShareConfig shareConfig;

    public QQShare(Activity context,ShareConfig shareConfig)
    {
        mcontext = context;
        this.shareConfig = shareConfig;
        if (mTencent == null) {
            mTencent = Tencent.createInstance(context.getResources().getString(R.string.qq_app_id),context);
        }
    }



    @Override
    public void share() {

        if (mTencent.isSupportSSOLogin(mcontext)) {
            final Bundle params = new Bundle();


            params.putString("title", shareConfig.getTitle());
            params.putString("targetUrl", shareConfig.getTargetUrl());
            params.putString("summary", shareConfig.getSummary());
            if(shareConfig.getImgUrl() != null && (shareConfig.getImgUrl().trim().startsWith("http://") || shareConfig.getImgUrl().trim().startsWith("https://")))
            {
                params.putString("imageUrl", shareConfig.getImgUrl());
            }
            else
            {
                params.putString("imageLocalUrl", shareConfig.getImgUrl());
            }
            // req_type becomes 5 when getImgShare() returns 1, and 1 for every other value.
            if (shareConfig.getImgShare() == 1) {
                params.putInt("req_type", shareTypeImg);
            } else {
                params.putInt("req_type", shareType);
            }
            params.putString("appName", shareConfig.getAppName());

            params.putInt("cflag", mExtarFlag);
            doShareToQQ(params);
        } else {

            sendBroadcast(998);
        }
    }

    private void doShareToQQ(final Bundle params) {

        mTencent.shareToQQ(mcontext, params,qqShareListener);

    }

    /**
     * 广播发送
     */
    private void sendBroadcast(int status) {

        Intent intent = new Intent("com.welvidex.gophar.SHARE_ACTION");
        intent.putExtra("key_type", 1);
        intent.putExtra("key_status", status);
        mcontext.sendBroadcast(intent);
    }

    /**
     * Each callback broadcasts one status: 1000 on completion, 1001 on cancel and 999 on error.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {

            if (shareType != 5)
            sendBroadcast(1001);

        }
        @Override
        public void onComplete(Object response) {

            sendBroadcast(1000);

        }
        @Override
        public void onError(UiError e) {

            sendBroadcast(999);

        }
    };
}
