package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One picture of a case record: its id, used to delete it, and its relative url.
 */
public class CaseImage implements JsonSerializable {
    private long id;//图片id
    private String url;//图片相对路径

    @Override
    public void deserialize(JSONObject jsonObject) {
        id = jsonObject.optLong("id", 0);
        url = jsonObject.optString("url", "");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("id", id);
            jsonObject.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
