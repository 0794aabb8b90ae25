/*
 * One assessment list entry read from and written to flat JSON under eight keys equal to the field
 * names. Missing text keys read as "" and missing numeric keys as 0, because optLong and optInt
 * are called without defaults. With no setters, deserialize is the only way to change the values.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康评估列表项
 */
public class HealthAssessAbstract implements JsonSerializable {
    private long id;//评估id
    private String title;//标题
    private String time;//时间
    private String doctorName;//医生姓名
    private String content;//内容摘要
    private int grade;//评分
    private int color;//评分颜色
    private int type;//类型

    @Override
    public void deserialize(JSONObject jsonObject) {
        id = jsonObject.optLong("id");
        title = jsonObject.optString("title", "");
        time = jsonObject.optString("time", "");
        doctorName = jsonObject.optString("doctorName", "");
        content = jsonObject.optString("content", "");
        // optInt also accepts a numeric string, so "85" gives 85; anything it cannot convert gives
        // 0.
        grade = jsonObject.optInt("grade");
        // color is stored as the plain int from the JSON; nothing here converts or checks it.
        color = jsonObject.optInt("color");
        type = jsonObject.optInt("type");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("id", id);
            jsonObject.put("title", title);
            jsonObject.put("time", time);
            jsonObject.put("doctorName", doctorName);
            jsonObject.put("content", content);
            jsonObject.put("grade", grade);
            jsonObject.put("color", color);
            // Primitive fields can never be null, so these three keys are always written, even as
            // 0.
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getContent() {
        return content;
    }

    public int getGrade() {
        return grade;
    }

    public int getColor() {
        return color;
    }

    public int getType() {
        return type;
    }
}
