/*
 * Starts a QQ login through the Tencent SDK and, once login completes, requests the user's basic
 * profile. The constructor builds the Tencent client from the qq_app_id resource. login() hands
 * qqShareListener to the SDK, and its onComplete calls getUserInfo() with the token held by that
 * same client.
 */
package com.welvidex.share.qq;

import android.app.Activity;
import android.content.Context;

import com.welvidex.share.BaseLogin;
import com.welvidex.share.R;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLogin extends BaseLogin {

    private Context context;
    private Tencent mTencent;

    public QQLogin(Context context1)
    {
        context = context1;

        if (mTencent == null) {
            mTencent = Tencent.createInstance(context1.getResources().getString(R.string.qq_app_id),context1);
        }

    }
    @Override
    public void login() {

        if (!mTencent.isSessionValid())
        {

             // The stored Context is cast to Activity here, so the constructor must receive an
             // Activity or this call throws ClassCastException.
             mTencent.login((Activity) context, "all", qqShareListener);

        }
    }

    @Override
    public void logout() {
        mTencent.logout(context);
    }


    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {

            JSONObject object = (JSONObject) o;
            String openId = object.optString("openid");

            getUserInfo();

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    private void getUserInfo()
    {
        UserInfo info = new UserInfo(context, mTencent.getQQToken());
        info.getUserInfo(new BaseUIListener(context,"get_simple_userinfo"));
    }




}
