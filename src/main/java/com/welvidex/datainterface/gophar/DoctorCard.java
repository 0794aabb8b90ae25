/*
 * Maps five doctor fields to the keys account, fullName, title, dpmtName and avatar, the same in
 * both directions, so serialize output can be fed back to deserialize. Setters let callers fill a
 * card by hand, and serialize writes exactly what they stored.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Short doctor card: account, name, title, department and avatar. It is read from the flat JSON
 * of a record too, with the same keys as DoctorAbstract. Strings read as "" when missing.
 */
public class DoctorCard implements JsonSerializable {
    private String account;//医生账户号
    private String name;//医生姓名
    private String jobTitle;//医生职称
    private String dpmt;//科室
    private String avatarUrl;//头像url

    @Override
    public void deserialize(JSONObject jsonObject) {
        account = jsonObject.optString("account", "");
        name = jsonObject.optString("fullName", "");
        jobTitle = jsonObject.optString("title", "");
        dpmt = jsonObject.optString("dpmtName", "");
        avatarUrl = jsonObject.optString("avatar", "");
    }

    /**
     * A null field, as before deserialize or after a setter given null, makes put remove that key;
     * reading the output back then yields "" for it.
     */
    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("account", account);
            jsonObject.put("fullName", name);
            jsonObject.put("title", jobTitle);
            jsonObject.put("dpmtName", dpmt);
            jsonObject.put("avatar", avatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAccount() {
        return account;
    }

    /**
     * Setters do no checks; empty strings and null are stored as given.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getDpmt() {
        return dpmt;
    }

    public void setDpmt(String dpmt) {
        this.dpmt = dpmt;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
