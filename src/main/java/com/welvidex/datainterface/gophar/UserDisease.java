/*
 * Holds one medical history record of the user or a family member, read from and written to JSON;
 * the diagnosis date is the only field whose JSON key differs from its field name.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 病史记录（本人或家人）
 */
public class UserDisease implements JsonSerializable {
    private long id;//记录id
    private String diseaseName;//疾病名称
    private int type;//病史类型
    private String time;//确诊时间 yyyy-MM-dd

    @Override
    public void deserialize(JSONObject obj) {
        id = obj.optLong("id", 0);
        diseaseName = obj.optString("diseaseName", "");
        // A missing type reads as 0, since optInt has no fallback here.
        type = obj.optInt("type");
        // The field time is stored under the key diagnoseTime both here and in serialize, so the
        // two must change together.
        time = obj.optString("diagnoseTime", "");
    }

    @Override
    public void serialize(JSONObject obj) {
        try {
            obj.put("id", id);
            obj.put("diseaseName", diseaseName);
            obj.put("type", type);
            obj.put("diagnoseTime", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public int getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
