/*
 * Holds the address of one report image, read from and written to JSON under the key url; a
 * missing key reads as an empty string.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体检报告图片
 */
public class ReportAccessory implements JsonSerializable {
    private String url;//图片url

    @Override
    public void deserialize(JSONObject obj) {
        url = obj.optString("url", "");
    }

    @Override
    public void serialize(JSONObject obj) {
        try {
            obj.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Lets the address be set before serializing an object that was never deserialized.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
