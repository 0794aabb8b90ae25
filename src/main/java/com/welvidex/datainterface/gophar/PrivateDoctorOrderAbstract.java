/*
 * One signed private-doctor entry read from flat JSON: the sign id under "signId", the doctor's
 * account, name, department, title and avatar, the numeric type, status and signStatus, and the
 * plan name. serialize writes the same ten keys back. deserialize gives "" for missing text and 0
 * for missing numbers. There are no setters, so deserialize is the only way to fill an instance.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私人医生签约列表项。医生信息的键与 DoctorAbstract、PrivateDoctorOrderDetail 相同
 */
public class PrivateDoctorOrderAbstract implements JsonSerializable {
    private long id;//签约Id
    private String account;//医生账号
    private String name;//医生姓名
    private String dpmt;//科室
    private String jobTitle;//职称
    private String avatarUrl;//头像url
    private int type;//医生类型
    private int status;//医生状态
    /**
     * A missing signStatus reads as 0, which is none of the listed states, so it can be told apart
     * from them.
     */
    private int signStatus;//签约状态：1正常，2过期，3解约，99未付费
    private String planName;//套餐名称

    @Override
    public void deserialize(JSONObject jsonObject) {
        // The id comes from "signId", not "id"; the other keys match the doctor classes.
        id = jsonObject.optLong("signId");
        account = jsonObject.optString("account", "");
        name = jsonObject.optString("fullName", "");
        dpmt = jsonObject.optString("dpmtName", "");
        jobTitle = jsonObject.optString("title", "");
        avatarUrl = jsonObject.optString("avatar", "");
        // Missing type and status read as 0; their codes are not interpreted here.
        type = jsonObject.optInt("type");
        status = jsonObject.optInt("status");
        signStatus = jsonObject.optInt("signStatus");
        planName = jsonObject.optString("planName", "");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("signId", id);
            jsonObject.put("account", account);
            jsonObject.put("fullName", name);
            jsonObject.put("dpmtName", dpmt);
            jsonObject.put("title", jobTitle);
            jsonObject.put("avatar", avatarUrl);
            jsonObject.put("type", type);
            jsonObject.put("status", status);
            jsonObject.put("signStatus", signStatus);
            // A null text field, as before deserialize, makes put remove its key instead of
            // writing it.
            jsonObject.put("planName", planName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getDpmt() {
        return dpmt;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public String getPlanName() {
        return planName;
    }
}
