/*
 * Turns each QQ callback into a toast that starts with the scope name: a long toast with the whole
 * response on completion, and short fixed messages on error or cancel.
 */
package com.welvidex.share.qq;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ 接口调用的通用回调，以提示显示结果
 */
public class BaseUIListener implements IUiListener {

    private Context mContext;
    private String mScope; // 调用的接口名，如 get_simple_userinfo

    public BaseUIListener(Context context, String scope) {
        mContext = context;
        mScope = scope;
    }

    @Override
    public void onComplete(Object response) {
        Toast.makeText(mContext, mScope + "：" + response, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(UiError e) {
        // The UiError details are not shown, only the scope and a fixed failure message.
        Toast.makeText(mContext, mScope + "：调用失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(mContext, mScope + "：已取消", Toast.LENGTH_SHORT).show();
    }
}
