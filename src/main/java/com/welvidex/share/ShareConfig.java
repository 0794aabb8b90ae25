/*
 * Serializable holder for share content, filled by the caller and sent through the "shareConfig"
 * Intent extra. Share classes read it through the getters; WeixinShare, for example, reads the
 * title, summary, target URL and image path.
 */
package com.welvidex.share;

import java.io.Serializable;

/**
 * 分享内容配置，通过 Intent 的 "shareConfig" 传给分享界面
 */
public class ShareConfig implements Serializable {

    /**
     * Fixed so that a ShareConfig written into an Intent extra and read back with
     * getSerializableExtra finds a matching class version.
     */
    private static final long serialVersionUID = 1L;

    private String title;         // 标题
    private String content;       // 分享文本（微博正文）
    private String summary;       // 摘要
    private String targetUrl;     // 点击后跳转的 URL
    private String imgUrl;        // 图片：http:// 开头为网络图片，否则为本地路径
    private int imgShare;         // 1 表示QQ纯图分享
    private String wbDefaultText; // 微博网页对象的默认文案
    private String appName;       // 应用名
    private int logo;             // 应用图标资源 id

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getImgShare() {
        return imgShare;
    }

    public void setImgShare(int imgShare) {
        this.imgShare = imgShare;
    }

    public String getWbDefaultText() {
        return wbDefaultText;
    }

    public void setWbDefaultText(String wbDefaultText) {
        this.wbDefaultText = wbDefaultText;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }
}
