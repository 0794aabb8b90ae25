/*
 * Describes one pharmacist's profile and service data and copies it to and from JSON, with
 * deserialize and serialize using the same eleven keys. Several keys differ from the field names:
 * fullname feeds name, title feeds jobTitle, clinic feeds org and picture feeds pictureUrl.
 * getTxtPharType turns the phartype code into a display label, so it must run after phartype has
 * been filled.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**药师*/
public class PharmacistAbstract implements JsonSerializable {
    private String account;
    private String avatar;
    private String name;
    private String jobTitle;
    private String org;
    private String phartype;
    private String grade;
    private String pictureUrl;
    private int status;
    private String userprofile;
    private int serviceTimes;

    /**
     * Compares phartype against three fixed codes and returns the matching label, or an empty
     * string for any other code. phartype must be non-null or equals throws NullPointerException.
     * deserialize guarantees at least an empty string, but an object that was never deserialized
     * or set does not.
     */
    public String  getTxtPharType(){
        String txtPharType = "";
        if(getPhartype().equals("C010070001")){
            txtPharType = "中药师";
        }else if(getPhartype().equals("C010070002")){
            txtPharType = "西药师";
        }else if(getPhartype().equals("C010070003")){
            txtPharType = "全科医生";
        }
        return txtPharType;
    }

    @Override
    public void deserialize(JSONObject jsonSource) {
        this.account= jsonSource.optString("account", "");
        // The key here is the all-lower-case fullname, unlike the fullName key read by
        // PharmacistCard.
        this.name= jsonSource.optString("fullname", "");
        this.jobTitle = jsonSource.optString("title", "");
        this.phartype = jsonSource.optString("phartype", "");
        this.org = jsonSource.optString("clinic", "");
        this.grade = jsonSource.optString("grade", "");
        this.userprofile = jsonSource.optString("userprofile", "");
        this.pictureUrl = jsonSource.optString("picture", "");
        this.avatar = jsonSource.optString("avatar", "");
        // optInt without a default yields 0 for an absent or non-numeric value, so status and
        // serviceTimes read 0 where the string fields read empty.
        this.status = jsonSource.optInt("status");
        this.serviceTimes = jsonSource.optInt("serviceTimes");
    }

    @Override
    public void serialize(JSONObject jsonTarget) {
        try {
            jsonTarget.put("account", this.account);
            jsonTarget.put("fullname", this.name);
            jsonTarget.put("title", this.jobTitle);
            jsonTarget.put("clinic", this.org);
            jsonTarget.put("phartype",this.phartype);
            jsonTarget.put("picture",this.pictureUrl);
            jsonTarget.put("grade", this.grade);
            jsonTarget.put("avatar",this.avatar);
            jsonTarget.put("userprofile",this.userprofile);
            jsonTarget.put("status",this.status);
            jsonTarget.put("serviceTimes",this.serviceTimes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAccount() {
        return account;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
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

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPhartype() {
        return phartype;
    }

    public void setPhartype(String phartype) {
        this.phartype = phartype;
    }

    public String getUserprofile() {
        return userprofile;
    }

    public void setUserprofile(String userprofile) {
        this.userprofile = userprofile;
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
}
