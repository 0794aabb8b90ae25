/*
 * Holds the short card form of a pharmacist and copies it to and from JSON under seven keys, the
 * same set in both directions. Compared with PharmacistAbstract, it reads the name from fullName,
 * the organization from storeName, and the phartype code into a field named type.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PharmacistCard implements JsonSerializable {
    private String account;
    private String name;
    private String jobTitle;
    private String org;
    private String pictureUrl;
    private String avatar;
    private String type;

    /**
     * Uses the same three codes and labels as PharmacistAbstract, and any other code gives an
     * empty string. A null type, as on a card that was never filled, makes equals throw.
     */
    public String  getTxtPharType(){
        String txtPharType = "";
        if(getType().equals("C010070001")){
            txtPharType = "中药师";
        }else if(getType().equals("C010070002")){
            txtPharType = "西药师";
        }else if(getType().equals("C010070003")){
            txtPharType = "全科医生";
        }
        return txtPharType;
    }

    @Override
    public void deserialize(JSONObject jsonSource) {
        // Every key has an empty-string default, so after this call no string field is null and
        // getTxtPharType can compare safely.
        this.account= jsonSource.optString("account", "");
        this.name= jsonSource.optString("fullName", "");
        this.jobTitle = jsonSource.optString("title", "");
        this.org = jsonSource.optString("storeName", "");
        this.pictureUrl = jsonSource.optString("picture", "");
        this.avatar = jsonSource.optString("avatar", "");
        this.type = jsonSource.optString("phartype", "");
    }

    @Override
    public void serialize(JSONObject jsonTarget) {
        try {
            jsonTarget.put("account", this.account);
            jsonTarget.put("fullName", this.name);
            jsonTarget.put("title", this.jobTitle);
            jsonTarget.put("storeName", this.org);
            jsonTarget.put("picture",this.pictureUrl);
            jsonTarget.put("avatar",this.avatar);
            jsonTarget.put("phartype",this.type);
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
