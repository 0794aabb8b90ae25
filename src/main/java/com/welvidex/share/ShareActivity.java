/*
 * Shows five share buttons and turns a tap into a share of the ShareConfig from the launching
 * Intent. A Sina Weibo tap goes through WBResposeActivity. Any other platform is built by
 * BaseShare.create and shared at once. A receiver lives from onCreate to onDestroy and closes the
 * panel when a share-result broadcast arrives.
 */
package com.welvidex.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.welvidex.share.sinaWeibo.WBResposeActivity;

/**
 * 分享面板：列出分享平台，点击后按 Intent 中的 "shareConfig" 分享。
 * 分享结果由各分享类以 com.welvidex.gophar.SHARE_ACTION 广播（key_status：1000 成功、999 失败、
 * 1001 取消、998 未安装客户端），打开本界面的页面自己提示结果；本界面收到结果后关闭。
 */
public class ShareActivity extends Activity implements View.OnClickListener {

    /**
     * Read once in onCreate from the "shareConfig" extra; it is null when the extra is absent, and
     * it is passed on unchanged to every share.
     */
    private ShareConfig shareConfig;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // key_status is not read, so success, failure, cancel and not-installed all close the
            // panel alike.
            if (intent.getAction().equals("com.welvidex.gophar.SHARE_ACTION")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        shareConfig = (ShareConfig) getIntent().getSerializableExtra("shareConfig");

        findViewById(R.id.shareToQQFriends).setOnClickListener(this);
        findViewById(R.id.shareToQQZone).setOnClickListener(this);
        findViewById(R.id.shareToSina).setOnClickListener(this);
        findViewById(R.id.shareToWeixinFriends).setOnClickListener(this);
        findViewById(R.id.shareToWeixinMoments).setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welvidex.gophar.SHARE_ACTION");
        // The receiver stays registered until onDestroy, so a result that arrives while the
        // platform's app is in front still finishes this activity.
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        int type = getShareType(v.getId());
        if (type == BaseShare.TYPE_SINA_WEIBO) {
            // 微博的分享结果回到发起分享的界面，由 WBResposeActivity 发起并接收
            Intent intent = new Intent(this, WBResposeActivity.class);
            intent.putExtra("shareConfig", shareConfig);
            startActivity(intent);
        } else {
            BaseShare.create(this, type, shareConfig).share();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * 分享按钮对应的分享类型
     */
    static int getShareType(int viewId) {
        // Also used by ShareActivityForCordova with the same layout ids; any id that fails the
        // first four tests falls through to Weixin Moments.
        if (viewId == R.id.shareToQQFriends) {
            return BaseShare.TYPE_QQ;
        } else if (viewId == R.id.shareToQQZone) {
            return BaseShare.TYPE_QZONE;
        } else if (viewId == R.id.shareToSina) {
            return BaseShare.TYPE_SINA_WEIBO;
        } else if (viewId == R.id.shareToWeixinFriends) {
            return BaseShare.TYPE_WEIXIN_FRIENDS;
        } else {
            return BaseShare.TYPE_WEIXIN_MOMENTS;
        }
    }
}
