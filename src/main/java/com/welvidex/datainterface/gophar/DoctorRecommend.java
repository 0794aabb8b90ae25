/*
 * Holds one recommended article read from flat JSON under six keys that match the field names;
 * serialize writes the same keys back. There are no setters, so only deserialize changes the
 * fields.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生推荐（健康文章）列表项
 */
public class DoctorRecommend implements JsonSerializable {
    private long id;//推荐id
    private String title;//标题
    private String content;//内容摘要
    private String time;//发布时间
    private String doctorName;//医生姓名
    private String url;//详情页地址

    @Override
    public void deserialize(JSONObject jsonObject) {
        // optLong without a default gives 0 for a missing or non-numeric id.
        id = jsonObject.optLong("id");
        title = jsonObject.optString("title", "");
        content = jsonObject.optString("content", "");
        time = jsonObject.optString("time", "");
        doctorName = jsonObject.optString("doctorName", "");
        url = jsonObject.optString("url", "");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("id", id);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("time", time);
            jsonObject.put("doctorName", doctorName);
            // A field still null, as before deserialize, makes put remove its key instead of
            // writing it.
            jsonObject.put("url", url);
        } catch (JSONException e) {
            // A failed put is only logged; the object keeps the keys written before it.
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getUrl() {
        return url;
    }
}
