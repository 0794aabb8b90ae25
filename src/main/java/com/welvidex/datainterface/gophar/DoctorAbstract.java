/*
 * Holds one doctor list entry read from a JSON object and written back under the same keys, so
 * serialize output can be fed to deserialize again. getIsFocus turns the stored isFav int into a
 * boolean.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorAbstract implements JsonSerializable {
    private String account;//医生账户号
    private String name;//医生姓名
    private String jobTitle;//医生职称
    private String dpmt;//科室
    private int type;//医生类型
    private float grade;//评分
    private String userprofile;//描述
    private String avatarUrl;//头像url
    private int status;
    private int signStatus;
    private int serviceTimes;//问诊次数
    private int isFocus;
    private int focusNum;

    public DoctorAbstract() {

    }

    @Override
    public void deserialize(JSONObject obj) {
        account = obj.optString("account", "");
        name = obj.optString("fullName", "");
        jobTitle = obj.optString("title", "");
        dpmt = obj.optString("dpmtName", "");
        // Absent int keys give 0.
        type = obj.optInt("type");
        // optString also turns a numeric grade such as 4.5 into text, so both number and string
        // forms parse; an absent or non-numeric grade makes Float.parseFloat throw
        // NumberFormatException out of this method, and the fields after it keep their old values.
        String g = obj.optString("grade", "");
        grade = Float.parseFloat(g);
        userprofile = obj.optString("profile", "");
        avatarUrl = obj.optString("avatar", "");
        status = obj.optInt("status");
        serviceTimes = obj.optInt("busiCount");
        signStatus = obj.optInt("signStatus",0);
        isFocus = obj.optInt("isFav");
        focusNum = obj.optInt("focusNum");
    }

    @Override
    public void serialize(JSONObject obj) {
        try {
            obj.put("account", account);
            obj.put("fullName", name);
            obj.put("title", jobTitle);
            obj.put("dpmtName", dpmt);
            obj.put("type", type);
            // The float goes in as a number; deserialize reads it back through optString, so the
            // round trip still parses.
            obj.put("grade", grade);
            obj.put("avatar", avatarUrl);
            obj.put("profile", userprofile);
            obj.put("status", status);
            obj.put("busiCount", serviceTimes);
            obj.put("signStatus", signStatus);
            obj.put("isFav", isFocus);
            obj.put("focusNum", focusNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public String getAccount() {
		return account;
	}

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
	
	public int getSignStatus() {
		return signStatus;
	}

	public void setSignStatus(int signStatus) {
		this.signStatus = signStatus;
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

	public String getUserprofile() {
		return userprofile;
	}

	public void setUserprofile(String userprofile) {
		this.userprofile = userprofile;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getGrade() {
		return grade;
	}

	public void setGrade(float grade) {
		this.grade = grade;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getServiceTimes() {
		return serviceTimes;
	}

	public void setServiceTimes(int serviceTimes) {
		this.serviceTimes = serviceTimes;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public boolean getIsFocus() {
		// True only for 1; 0 or any other value reads as false.
		return isFocus == 1;
	}
	
	/**
	 * Takes the raw int; pass 1 for getIsFocus to return true.
	 */
	public void setIsFocus(int isFocus) {
		this.isFocus = isFocus;
	}

	public int getFocusNum() {
		return focusNum;
	}

	public void setFocusNum(int focusNum) {
		this.focusNum = focusNum;
	}
	
}
