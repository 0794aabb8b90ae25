/*
 * Base type for sharing to one platform. The static create picks the concrete sharer for a TYPE_
 * constant, and the caller then calls share on the returned object.
 */
package com.welvidex.share;

import android.app.Activity;

import com.welvidex.share.qq.QQShare;
import com.welvidex.share.qq.QQZoneShare;
import com.welvidex.share.sinaWeibo.SinaWeiboShare;
import com.welvidex.share.weixin.WeixinShare;

/**
 * 分享基类，各平台分享的结果通过 com.welvidex.gophar.SHARE_ACTION 广播发出
 */
public abstract class BaseShare {

    /**
     * 分享类型：QQ好友
     */
    public static final int TYPE_QQ = 1;
    /**
     * 分享类型：QQ空间
     */
    public static final int TYPE_QZONE = 2;
    /**
     * 分享类型：新浪微博（结果由 WBResposeActivity 接收）
     */
    public static final int TYPE_SINA_WEIBO = 3;
    /**
     * 分享类型：微信好友
     */
    public static final int TYPE_WEIXIN_FRIENDS = 4;
    /**
     * 分享类型：微信朋友圈
     */
    public static final int TYPE_WEIXIN_MOMENTS = 5;

    /**
     * 按类型创建分享对象
     * @param activity    发起分享的界面
     * @param type        分享类型，见 TYPE_ 常量
     * @param shareConfig 分享内容
     * @return 分享对象，未知类型返回 null
     */
    public static BaseShare create(Activity activity, int type, ShareConfig shareConfig) {
        // Any type outside 1 to 5 returns null, so callers must check before calling share.
        switch (type) {
            case TYPE_QQ:
                return new QQShare(activity, shareConfig);
            case TYPE_QZONE:
                return new QQZoneShare(activity, shareConfig);
            case TYPE_SINA_WEIBO:
                return new SinaWeiboShare(activity, shareConfig);
            case TYPE_WEIXIN_FRIENDS:
            case TYPE_WEIXIN_MOMENTS:
                // Both WeChat types use one class, and the flag is true only for moments, e.g.
                // type 5 passes true and type 4 passes false.
                return new WeixinShare(activity, shareConfig, type == TYPE_WEIXIN_MOMENTS);
            default:
                return null;
        }
    }

    /**
     * 发起分享
     */
    public abstract void share();
}
