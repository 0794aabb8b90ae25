package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consult history entry: the record id, the doctor's name, title and avatar, and the start and end
 * times. Keys as in the consult record details.
 */
public class ConsultRecordAbstract2 implements JsonSerializable {
    private long id;// 问诊记录的id
    private String pharmacistName;//医生姓名
    private String jobTitle;//医生职称
    private String avatarUrl;//头像url
    private String startTime;
    private String endTime;

    @Override
    public void deserialize(JSONObject jsonObject) {
        id = jsonObject.optLong("busiId", 0);
        pharmacistName = jsonObject.optString("fullName", "");
        jobTitle = jsonObject.optString("title", "");
        avatarUrl = jsonObject.optString("avatar", "");
        startTime = jsonObject.optString("startTime", "");
        endTime = jsonObject.optString("endTime", "");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("busiId", id);
            jsonObject.put("fullName", pharmacistName);
            jsonObject.put("title", jobTitle);
            jsonObject.put("avatar", avatarUrl);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getPharmacistName() {
        return pharmacistName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Returns end minus start in milliseconds, for example 09:00:00 to 09:01:00 gives 60000.
     * Returns 0 when either time is missing or fails to parse.
     */
    public int getConsultTime() {
        int timeLength = 0;
        if (startTime == null || endTime == null) {
            return timeLength;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date end = format.parse(endTime);
            Date start = format.parse(startTime);
            timeLength = (int) (end.getTime() - start.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeLength;
    }
}
