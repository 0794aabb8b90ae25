/*
 * Sends a share request to the Weibo client through the Weibo share SDK, choosing a multi-message
 * or single-message request by the client's reported API level. The constructor creates the API
 * object with the sina_app_id resource and registers the app. share() builds text, optional local
 * image and webpage objects from ShareConfig, then calls sendRequest on the hosting Activity.
 * getmWeiboShareAPI() exposes the same API object so a response handler can pass incoming intents
 * to it.
 */
package com.welvidex.share.sinaWeibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.welvidex.share.BaseShare;
import com.welvidex.share.R;
import com.welvidex.share.ShareConfig;
import com.welvidex.share.util.ImageUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;

public class SinaWeiboShare extends BaseShare {

	private Activity activity;
	public IWeiboShareAPI mWeiboShareAPI = null;
	private ShareConfig shareConfig;
	/**
	 * mShareType starts as SHARE_CLIENT, and sendMultiMessage sends its request only while it
	 * equals that value.
	 */
	private int mShareType=SHARE_CLIENT;

	public static final int SHARE_CLIENT = 1;

	public SinaWeiboShare(Activity context,ShareConfig shareConfig)
	{
		activity = context;
		this.shareConfig = shareConfig;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, context.getResources().getString(R.string.sina_app_id));
		//向微博注册应用
		mWeiboShareAPI.registerApp();

	}

	public IWeiboShareAPI getmWeiboShareAPI()
	{
		return mWeiboShareAPI;
	}

	@Override
	public void share() {

		// mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351 时，支持同时分享多条消息，
		// 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
		//表示支持微博客户端
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			if (supportApi >= 10351) {
				sendMultiMessage();
			} else {
				sendSingleMessage();
			}
		} else {
			// When the installed client does not support the API, status 998 is broadcast with
			// key_type 4 and the hosting activity is finished right away.
			Intent intent = new Intent("com.welvidex.gophar.SHARE_ACTION");
			intent.putExtra("key_type", 4);
			intent.putExtra("key_status", 998);
			activity.sendBroadcast(intent);
			activity.finish();

		}
	}

  // 第三方应用发送请求消息到微博，唤起微博分享界面。
  // 注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
  // 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
	private void sendMultiMessage() {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		weiboMessage.textObject = getTextObj();   // 设置文本

		 if (shareConfig.getImgUrl() != null && !shareConfig.getImgUrl().startsWith("http://") && !shareConfig.getImgUrl().startsWith("https://")) {
		 	weiboMessage.imageObject = getImageObj(getBitmap(shareConfig.getImgUrl())); // 设置本地图片
		}

		weiboMessage.mediaObject = getWebpageObj();

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		if (mShareType == SHARE_CLIENT) {
			mWeiboShareAPI.sendRequest(activity, request);
		}
	}


	 // 第三方应用发送请求消息到微博，唤起微博分享界面。
	 // 当{@link IWeiboShareAPI#getWeiboAppSupportAPI()} < 10351 时，只支持分享单条消息，即
	 // 文本、图片、网页、音乐、视频中的一种，不支持Voice消息。
	private void sendSingleMessage() {

		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getTextObj();
		// Unlike the multi-message path, this check also rejects empty strings and trims the value
		// before testing the prefix.
		if (!TextUtils.isEmpty(shareConfig.getImgUrl()) && !shareConfig.getImgUrl().trim().startsWith("http://") && !shareConfig.getImgUrl().trim().startsWith("https://")) {
			weiboMessage.mediaObject = getImageObj(getBitmap(shareConfig.getImgUrl()));
		}
		weiboMessage.mediaObject = getWebpageObj();

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(activity, request);
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// With no ShareConfig, the text object is returned with its text unset.
		if(shareConfig != null)
		textObject.text = shareConfig.getContent();
		return textObject;
	}

	private Bitmap getBitmap(String filepath) {

		return ImageUtil.getLocalBitmap(filepath);
	}

	private ImageObject getImageObj(Bitmap bitmap) {
		ImageObject obj = new ImageObject();
		obj.setImageObject(bitmap);
		return obj;
	}

	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// Each call creates a new GUID for identify. The thumbnail bytes come from
		// ImageUtil.compressBitmap, not from this class's compressBitmap.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = shareConfig.getTitle();
		mediaObject.description = shareConfig.getSummary();

		mediaObject.thumbData = ImageUtil.compressBitmap(shareConfig.getImgUrl());
		mediaObject.actionUrl = shareConfig.getTargetUrl();
		mediaObject.defaultText = shareConfig.getWbDefaultText();
		return mediaObject;
	}

	/**
	 * Re-encodes the image file as JPEG, starting at quality 100 and dropping by 5 while the
	 * output exceeds size KB. For size 32 the limit is 32768 bytes. If even quality 5 is too
	 * large, options falls to 0, the loop ends and the quality-5 bytes are returned. A null path,
	 * a decode or compress failure, or empty output yields an empty array.
	 */
	public byte[] compressBitmap(String filePath, int size) {

		byte[] bt;
		if (filePath == null) {
			bt = "".getBytes();
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			int options = 100;
			ByteArrayOutputStream baos = null;
			try {

				// 逐步降低质量，直到不超过 size KB
				do {
					baos = new ByteArrayOutputStream();
					bitmap.compress(
							Bitmap.CompressFormat.JPEG,
							options,
							baos);

					int nPexel = baos.size();
					if (nPexel > size*1024) {
						options -= 5;
						baos.close();
					} else {
						break;
					}

				} while (options>0);

				bt = baos.toByteArray();
				baos.close();
				bitmap.recycle();
			} catch (Exception ex) {

				bt = null;
			}

			if (bt == null || bt.length <=0) {
				bt = "".getBytes();
			}
		}
		return bt;

	}
}
