/*
 * Shares a title, summary, link and image list to Qzone through the Tencent SDK and reports the
 * result by broadcast with key_type 2. share() builds the Bundle, doShareToQzone starts the SDK
 * call on a new thread, and qZoneShareListener broadcasts 1000, 1001 or 999 for completion, cancel
 * or error. When isSupportSSOLogin is false, 998 is broadcast instead.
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

import java.util.ArrayList;

public class QQZoneShare extends BaseShare {

    private Activity mActivity;
    private Tencent mTencent;
    private ShareConfig shareConfig;
    private int shareType = 1;

    public QQZoneShare(Activity activity, ShareConfig shareConfig) {
        mActivity = activity;
        this.shareConfig = shareConfig;
        if (mTencent == null) {
            mTencent = Tencent.createInstance(activity.getString(R.string.qq_app_id), activity);
        }
    }

    @Override
    public void share() {
        if (mTencent.isSupportSSOLogin(mActivity)) {
            final Bundle params = new Bundle();
            params.putInt("req_type", shareType);
            params.putString("title", shareConfig.getTitle());
            params.putString("summary", shareConfig.getSummary());
            params.putString("targetUrl", shareConfig.getTargetUrl());
            // The list always holds exactly one entry: the configured image URL, or a fixed
            // fallback address when that URL is null or empty.
            ArrayList<String> imageUrl = new ArrayList<String>();
            if (shareConfig.getImgUrl() != null && !shareConfig.getImgUrl().equals("")) {
                for (int i = 0; i < 1; i++) {
                    imageUrl.add(shareConfig.getImgUrl());
                }
            } else {
                imageUrl.add("http://203.0.113.10");
            }
            params.putStringArrayList("imageUrl", imageUrl);
            doShareToQzone(params);
        } else {

            sendBroadcast(998);
        }
    }

    private void sendBroadcast(int status) {

        Intent intent = new Intent("com.welvidex.gophar.SHARE_ACTION");
        intent.putExtra("key_type", 2);
        intent.putExtra("key_status", status);
        mActivity.sendBroadcast(intent);
    }

    private void doShareToQzone(final Bundle params) {

        // The activity is copied into a final local so the Runnable uses the value held when the
        // share started.
        final Activity activity = mActivity;

        // Each time share() reaches this point, the SDK call runs on a newly started thread, and
        // nothing joins or tracks that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQzone(activity, params, qZoneShareListener);
            }
        }).start();
    }

    IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            sendBroadcast(1001);

        }

        @Override
        public void onError(UiError e) {
            sendBroadcast(999);

        }

        @Override
        public void onComplete(Object response) {

            sendBroadcast(1000);

        }
    };
}
