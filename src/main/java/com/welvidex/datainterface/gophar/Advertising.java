package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advertising page: a title, an image and the page url. Screens also build one by hand to open a
 * page in AdsActivity. serialize writes the keys that deserialize reads, so saved ads read back.
 */
public class Advertising implements JsonSerializable {
    private String title = "";//标题
    private String imgUrl = "";//图片url
    private String contentUrl = "";//内容url

    @Override
    public void deserialize(JSONObject jsonObject) {
        title = jsonObject.optString("title", "");
        imgUrl = jsonObject.optString("imgUrl", "");
        contentUrl = jsonObject.optString("contentUrl", "");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("title", title);
            jsonObject.put("imgUrl", imgUrl);
            jsonObject.put("contentUrl", contentUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
