/*
 * Hosts a Weibo share. It builds the share from the ShareConfig passed in the intent extra, starts
 * it, and turns the Weibo client's response into a SHARE_ACTION broadcast with key_type 4 before
 * finishing.
 */
package com.welvidex.share.sinaWeibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvidex.share.BaseShare;
import com.welvidex.share.R;
import com.welvidex.share.ShareConfig;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public class WBResposeActivity extends Activity implements IWeiboHandler.Response {

    public IWeiboShareAPI mWeiboShareAPI = null;
    private BaseShare baseShare;
    private ShareConfig shareConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbrespose_activity);
        shareConfig = (ShareConfig) getIntent().getSerializableExtra("shareConfig");
        // Type 3 must yield a SinaWeiboShare for the casts below. share() runs only on a fresh
        // create, not on recreation.
        baseShare = BaseShare.create(this, BaseShare.TYPE_SINA_WEIBO,shareConfig);
        if (savedInstanceState == null) {
            baseShare.share();
        }
        if (savedInstanceState != null) {
            // handleWeiboResponse receives this activity as the handler for the result carried by
            // the current intent.
            mWeiboShareAPI = ((SinaWeiboShare)baseShare).getmWeiboShareAPI();
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A result delivered to the already running activity arrives here, and this relies on the
        // baseShare created in onCreate.
        mWeiboShareAPI = ((SinaWeiboShare)baseShare).getmWeiboShareAPI();
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        int type = baseResponse.errCode;
        // errCode 0, 1 and 2 map to 1000, 1001 and 999, the codes the QQ listeners send for
        // complete, cancel and error. Any other code leaves status at 0, which is still broadcast
        // before the activity finishes.
        int status = 0;
        switch (type) {
            case 0:
                status = 1000;
                break;
            case 1:
                status = 1001;
                break;
            case 2:
                status = 999;
                break;

        }
        sendBroadcast(status);
        finish();
    }

    /**
     * 发送分享信息
     * @param status
     */
    private void sendBroadcast(int status) {
        Intent intent = new Intent("com.welvidex.gophar.SHARE_ACTION");
        intent.putExtra("key_type", 4);
        intent.putExtra("key_status", status);
        this.sendBroadcast(intent);

    }

}
