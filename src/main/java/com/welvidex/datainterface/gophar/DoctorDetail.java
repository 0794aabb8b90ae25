/*
 * Holds a doctor's profile read from a JSON object, adding profession, certNo, hospName and a
 * comment count to the fields DoctorAbstract keeps. It is read-only toward JSON: serialize throws
 * UnsupportedOperationException, and getIsFocus reduces the stored isFav int to a boolean.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONObject;

public class DoctorDetail implements JsonSerializable {
    private String account;//医生账户号
    private String name;//医生姓名
    private String dpmt;//科室
    private String jobTitle;//医生职称
    private float grade;//评分
    private int serviceTimes;//问诊次数
    private String userprofile;//描述
    private String avatarUrl;//头像url
    private String skilled;//擅长疾病
    private String certificateNo;//证书号
    private String hospName;//医馆
    private int commentTimes;//评论数
    private int isFocus;
    private int focusNum;

    public DoctorDetail() {

    }
    @Override
    public void deserialize(JSONObject obj) {
        account = obj.optString("account", "");
        name = obj.optString("fullName", "");
        dpmt = obj.optString("dpmtName", "");
        jobTitle = obj.optString("title", "");
        userprofile = obj.optString("profile", "");
        avatarUrl = obj.optString("avatar", "");
        skilled = obj.optString("profession", "");
        certificateNo = obj.optString("certNo", "");
        hospName = obj.optString("hospName", "");
        // optString turns a numeric grade into text, so both forms parse; an absent or non-numeric
        // grade makes Float.parseFloat throw NumberFormatException, and the counts and isFav after
        // it are not read.
        String g = obj.optString("grade", "");
        grade = Float.parseFloat(g);
        // Absent counts and isFav give 0, so getIsFocus then reads false.
        serviceTimes = obj.optInt("busiCount");
        commentTimes = obj.optInt("cmtCount");
        isFocus = obj.optInt("isFav");
        focusNum = obj.optInt("focusNum");
    }

    @Override
    public void serialize(JSONObject obj) {
        // Any caller that serializes this type fails at runtime.
        throw new UnsupportedOperationException();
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

	public String getDpmt() {
		return dpmt;
	}

	public void setDpmt(String dpmt) {
		this.dpmt = dpmt;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public float getGrade() {
		return grade;
	}

	public void setGrade(float grade) {
		this.grade = grade;
	}

	public int getServiceTimes() {
		return serviceTimes;
	}

	public void setServiceTimes(int serviceTimes) {
		this.serviceTimes = serviceTimes;
	}

	public String getUserprofile() {
		return userprofile;
	}

	public void setUserprofile(String userprofile) {
		this.userprofile = userprofile;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getSkilled() {
		return skilled;
	}

	public void setSkilled(String skilled) {
		this.skilled = skilled;
	}

	public String getCertificateNo() {
		return certificateNo;
	}

	public void setCertificateNo(String certificateNo) {
		this.certificateNo = certificateNo;
	}

	public int getCommentTimes() {
		return commentTimes;
	}

	public void setCommentTimes(int commentTimes) {
		this.commentTimes = commentTimes;
	}
	
	public boolean getIsFocus() {
		// True only when isFav was 1.
		return isFocus == 1;
	}
	
	public void setIsFocus(int isFocus) {
		this.isFocus = isFocus;
	}

	public int getFocusNum() {
		return focusNum;
	}

	public void setFocusNum(int focusNum) {
		this.focusNum = focusNum;
	}
	public String getHospName() {
		return hospName;
	}

	public void setHospName(String hospName) {
		this.hospName = hospName;
	}
}
