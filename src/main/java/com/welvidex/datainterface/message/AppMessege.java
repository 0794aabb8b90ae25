/*
 * Holds one push message, with its id, title, text, picture, time and action, read from and
 * written to JSON under the field names; the getters are the only way to read it.
 */
package com.welvidex.datainterface.message;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONObject;

/**
 * Description:一条推送消息
 */

public class AppMessege implements JsonSerializable {

    private long msgId;
    private String title;
    private String content;
    private String pic;
    private String time;
    private String action;

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPic() {
        return pic;
    }

    public String getTime() {
        return time;
    }

    public String getAction() {
        return action;
    }

    @Override
    public void deserialize(JSONObject jsonObject) {
        // Missing keys give 0 for the id and empty strings for the rest, so no field is null after
        // deserializing.
        msgId = jsonObject.optLong("msgId", 0);
        title = jsonObject.optString("title", "");
        content = jsonObject.optString("content", "");
        pic = jsonObject.optString("pic", "");
        time = jsonObject.optString("time", "");
        action = jsonObject.optString("action", "");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        // Any exception during the puts is caught and printed, and the keys put before it stay in
        // the object.
        try {
            jsonObject.put("msgId", msgId);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("pic", pic);
            jsonObject.put("time", time);
            jsonObject.put("action", action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
