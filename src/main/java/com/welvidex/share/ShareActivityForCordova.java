/*
 * Shows the same panel as ShareActivity but only reports the tapped platform: the type, mapped by
 * ShareActivity.getShareType, goes back as the "type" extra with RESULT_OK, and the activity
 * finishes.
 */
package com.welvidex.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * CordovaActivity 的分享面板：只选择平台，不分享。
 * 点击后以 RESULT_OK 返回，"type" 为所选分享类型（见 BaseShare 的 TYPE_ 常量），
 * 由 CordovaActivity 取页面内容后自己分享；按返回键关闭则为 RESULT_CANCELED。
 */
public class ShareActivityForCordova extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);

        findViewById(R.id.shareToQQFriends).setOnClickListener(this);
        findViewById(R.id.shareToQQZone).setOnClickListener(this);
        findViewById(R.id.shareToSina).setOnClickListener(this);
        findViewById(R.id.shareToWeixinFriends).setOnClickListener(this);
        findViewById(R.id.shareToWeixinMoments).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // Every tap yields a result, because getShareType maps unknown ids to Weixin Moments.
        data.putExtra("type", ShareActivity.getShareType(v.getId()));
        setResult(RESULT_OK, data);
        finish();
    }
}
