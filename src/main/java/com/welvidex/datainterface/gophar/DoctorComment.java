package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user comment on a doctor, with the doctor's reply. The id is the comment id that
 * searchDoctorComment sends as "cmtId" to load the next page. Strings read as "" when missing, so
 * an empty reply or user name can be compared with equals.
 */
public class DoctorComment implements JsonSerializable {
    private long id;//评论id
    private String userName;//评论用户
    private String content;//评论内容
    private String reply;//医生回复
    private String date;//评论时间
    private float grade;//评分

    @Override
    public void deserialize(JSONObject jsonObject) {
        id = jsonObject.optLong("cmtId", 0);
        userName = jsonObject.optString("userName", "");
        content = jsonObject.optString("content", "");
        reply = jsonObject.optString("reply", "");
        date = jsonObject.optString("date", "");
        grade = (float) jsonObject.optDouble("grade", 0);
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("cmtId", id);
            jsonObject.put("userName", userName);
            jsonObject.put("content", content);
            jsonObject.put("reply", reply);
            jsonObject.put("date", date);
            jsonObject.put("grade", grade);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getReply() {
        return reply;
    }

    public String getDate() {
        return date;
    }

    public float getGrade() {
        return grade;
    }
}
