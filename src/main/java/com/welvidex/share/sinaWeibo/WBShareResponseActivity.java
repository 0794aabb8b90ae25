/*
 * Receives a share request from the Weibo client and answers it with content built from
 * ShareConfig. onCreate creates the share API from the app id resource and passes the launch
 * intent to handleWeiboRequest, which reports the request through onRequest; onNewIntent does the
 * same for later intents. onRequest keeps the request in mBaseRequest. A tap on the share button
 * then builds a response that carries that request's transaction and package name, and sends it.
 * The client's reported support level decides whether the response is a multi-message or a single
 * message.
 */
package com.welvidex.share.sinaWeibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welvidex.share.R;
import com.welvidex.share.ShareConfig;
import com.welvidex.share.util.ImageUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.ProvideMessageForWeiboResponse;
import com.sina.weibo.sdk.api.share.ProvideMultiMessageForWeiboResponse;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 接收微博客户端的分享请求，并把分享内容返回给微博客户端
 */

public class WBShareResponseActivity extends Activity implements View.OnClickListener,
        IWeiboHandler.Request {
    private static final String TAG = "WBShareResponseActivity";

    private Button mSharedBtn;// 分享按钮

    private IWeiboShareAPI mShareWeiboAPI = null;// 用来处理分享事件的主Api接口类
    /**
     * Stays null until onRequest receives a request; onClick refuses to respond while it is null,
     * and both response builders copy its transaction and packageName so the client can match the
     * reply to its request.
     */
    private BaseRequest mBaseRequest = null;// 保存用户的请求数据
    private ShareConfig shareConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initViews();
        // The API must exist before handleWeiboRequest runs here and before onNewIntent reuses it.
        mShareWeiboAPI = WeiboShareSDK.createWeiboAPI(this, getString(R.string.sina_app_id));
        mShareWeiboAPI.handleWeiboRequest(getIntent(), this);
        shareConfig = new ShareConfig();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newer intent rather
        // than the one that launched the activity.
        setIntent(intent);
        mShareWeiboAPI.handleWeiboRequest(intent, this);
    }

    @Override
    public void onRequest(BaseRequest baseRequest) {
        mBaseRequest = baseRequest;
        // The toast reports whether a request object actually arrived, so the user knows before
        // pressing the button.
        Toast.makeText(this, mBaseRequest != null ? R.string.weibosdk_demo_toast_share_response_args_success : R.string.weibosdk_demo_toast_share_response_args_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // With no stored request there is no transaction to answer, so the activity tells the user
        // and closes.
        if (mBaseRequest == null) {
            Toast.makeText(this, R.string.weibosdk_demo_toast_share_response_args_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The activity finishes right after the response call, even when responseMessage only
        // showed the unsupported hint.
        if (R.id.share_to_btn == v.getId()) {
            responseMessage();
            finish();
        }
    }

    // 构造出一个简易的Activity ,只有按钮，来接受微博发送过来的数据
    private void initViews() {
        mSharedBtn = (Button) findViewById(R.id.share_to_btn);
        mSharedBtn.setOnClickListener(this);
    }

    private void responseMessage() {
        // When the installed client cannot report its supported API, nothing is sent and only a
        // hint toast appears.
        if (mShareWeiboAPI.isWeiboAppSupportAPI()) {
            int supportApi = mShareWeiboAPI.getWeiboAppSupportAPI();
            // 客户端版本足够新时返回多条消息，否则只返回一条
            if (supportApi >= 10351) {
                responseMultiMessage();
            } else {
                responseSingleMessage();
            }
        } else {
            Toast.makeText(this, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
        }
    }

    private void responseMultiMessage() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        weiboMessage.mediaObject = getWebpageObj();

        ProvideMultiMessageForWeiboResponse response = new ProvideMultiMessageForWeiboResponse();
        // Echoing the request's transaction id lets the client pair this response with its pending
        // request.
        response.transaction = mBaseRequest.transaction;
        response.reqPackageName = mBaseRequest.packageName;
        response.multiMessage = weiboMessage;
        // 将返回的数据封装成ProvideMultiMessageForWeiboResponse 对象，并调用 sendResponse()方法发送
        mShareWeiboAPI.sendResponse(response);
    }

    private void responseSingleMessage() {
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = getTextObj();
        weiboMessage.mediaObject = getWebpageObj();

        ProvideMessageForWeiboResponse response = new ProvideMessageForWeiboResponse();
        response.transaction = mBaseRequest.transaction;
        response.reqPackageName = mBaseRequest.packageName;
        response.message = weiboMessage;
        // 将返回的数据封装成ProvideMessageForWeiboResponse 对象，并调用 sendResponse()方法发送
        mShareWeiboAPI.sendResponse(response);
    }

    // 获取要分享的文本
    private String getSharedText() {
        final int resId = R.string.weibosdk_demo_share_text_template;
        String format = getString(resId);
        String demoUrl = getString(R.string.weibosdk_demo_app_url);
        format = getString(R.string.weibosdk_demo_share_webpage_template);
        // The result is the webpage template filled with the demo text as the first argument and
        // the app URL as the second.
        format = String.format(format, getString(R.string.weibosdk_demo_share_webpage_demo),
                demoUrl);
        return format;
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // The shared text comes entirely from ShareConfig content.
        textObject.text = shareConfig.getContent();
        return textObject;
    }

    // 获取分享的图片
    private Bitmap getBitmap(String filepath) {
        // Delegates to ImageUtil.getLocalBitmap, which downsamples large images toward a height of
        // about 320 pixels.
        return ImageUtil.getLocalBitmap(filepath);
    }

    private ImageObject getImageObj(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    // 获取WebpageObject对象
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A new GUID is generated on every call, so each response gets a fresh webpage identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareConfig.getTitle();
        mediaObject.description = shareConfig.getSummary();
        // 设置缩略图
        Bitmap bitmap = ((BitmapDrawable) getResources()
                .getDrawable(R.drawable.ic_sina_logo)).getBitmap();
        // The thumbnail is the bundled logo drawable, read through a BitmapDrawable cast.
        mediaObject.setThumbImage(bitmap);
        // actionUrl is the link the shared card opens; defaultText comes from ShareConfig as well.
        mediaObject.actionUrl = shareConfig.getTargetUrl();
        mediaObject.defaultText = shareConfig.getWbDefaultText();
        return mediaObject;
    }

}
