/*
 * Reads a full assessment report from one flat JSON object: twelve fields whose keys equal the
 * field names, including the reportSummery spelling. deserialize replaces every field, with "" for
 * missing text and 0 for missing age, grade and color, and serialize writes the same keys back.
 * There are no setters, so only deserialize fills an instance.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康评估报告详情
 */
public class HealthAssessDetail implements JsonSerializable {
    private String title;//标题
    private String reportNum;//报告编号
    private String userName;//用户姓名
    /**
     * gender is kept as the raw string from the JSON, not mapped to a code.
     */
    private String gender;//性别
    private int age;//年龄
    private String doctorName;//医生姓名
    private String assessDepartment;//评估单位
    private String reportContent;//报告内容
    /**
     * Field and key both use the reportSummery spelling; renaming only one side stops the summary
     * from being read or written.
     */
    private String reportSummery;//报告总结
    private String time;//时间
    private int grade;//评分
    private int color;//评分颜色

    @Override
    public void deserialize(JSONObject jsonObject) {
        title = jsonObject.optString("title", "");
        reportNum = jsonObject.optString("reportNum", "");
        userName = jsonObject.optString("userName", "");
        gender = jsonObject.optString("gender", "");
        // A missing or non-numeric age reads as 0, which the getter cannot tell apart from a real
        // 0.
        age = jsonObject.optInt("age");
        doctorName = jsonObject.optString("doctorName", "");
        assessDepartment = jsonObject.optString("assessDepartment", "");
        reportContent = jsonObject.optString("reportContent", "");
        reportSummery = jsonObject.optString("reportSummery", "");
        time = jsonObject.optString("time", "");
        grade = jsonObject.optInt("grade");
        // A numeric string such as "3" is converted by optInt; other text gives 0.
        color = jsonObject.optInt("color");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            // Text fields still null, as before deserialize, make put remove their keys.
            jsonObject.put("title", title);
            jsonObject.put("reportNum", reportNum);
            jsonObject.put("userName", userName);
            jsonObject.put("gender", gender);
            jsonObject.put("age", age);
            jsonObject.put("doctorName", doctorName);
            jsonObject.put("assessDepartment", assessDepartment);
            jsonObject.put("reportContent", reportContent);
            jsonObject.put("reportSummery", reportSummery);
            jsonObject.put("time", time);
            jsonObject.put("grade", grade);
            jsonObject.put("color", color);
        } catch (JSONException e) {
            // A failed put is only logged, leaving the keys written before it.
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getReportNum() {
        return reportNum;
    }

    public String getUserName() {
        return userName;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getAssessDepartment() {
        return assessDepartment;
    }

    public String getReportContent() {
        return reportContent;
    }

    public String getReportSummery() {
        return reportSummery;
    }

    public String getTime() {
        return time;
    }

    public int getGrade() {
        return grade;
    }

    public int getColor() {
        return color;
    }
}
