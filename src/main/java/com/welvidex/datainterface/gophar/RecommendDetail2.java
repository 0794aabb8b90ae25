/*
 * Parses a recommendation detail from JSON into pharmacist name, department, title, start time, a
 * symptom flag, a symptom description, pickup address, store name, a type number and drugs. Unlike
 * RecommendDetail, every string falls back to an empty string instead of the field's prior value.
 * serialize always throws UnsupportedOperationException, so the class only takes data in from
 * JSON.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendDetail2 implements JsonSerializable {

    /**
     * Filled from "busiId"; optLong gives 0 when the key is absent.
     */
    private Long id;
    /** 药师姓名 */
    private String pharmacistName;
    /** 所属科室 */
    private String dmpt;
    /** 职称 */
    private String jobTitle;
    /** 日期 */
    private String date;
    /** 症状 */
    private String symptom;
    /** 症状描述 */
    private String symptomDetail;
    /** 用户取药地址*/
    private String consultAddress;
    /**指定药店名称*/
    private String drugStoreName;
    /** 药品 */
    private List<RecommendDrug> drugs = new ArrayList<RecommendDrug>();
    /**
     * Set from "type" by optInt, which gives 0 when the key is missing.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    @Override
    public void deserialize(JSONObject jo) {
        this.id=jo.optLong("busiId");
        this.pharmacistName = jo.optString("fullName", "");
        this.jobTitle = jo.optString("title", "");
        // The department name comes from the "dpmtName" key.
        this.dmpt=jo.optString("dpmtName","");
        this.date = jo.optString("startTime", "");
        // symptom takes the "syptmFlag" key while symptomDetail takes "symptom", so getSymptom
        // returns the flag and not the description.
        this.symptom = jo.optString("syptmFlag", "");
        this.symptomDetail=jo.optString("symptom","");
        this.consultAddress = jo.optString("custAddr", "");
        this.drugStoreName=jo.optString("storeName","");
        this.type=jo.optInt("type");

        JSONArray jas = jo.optJSONArray("drugs");
        // A missing "drugs" key skips the loop. An element that is not an object is logged and
        // added as a RecommendDrug left at Java defaults. Entries are appended to the existing
        // list, so reusing one instance for two parses mixes both drug lists.
        for (int i = 0; jas != null && i < jas.length(); i++) {
            RecommendDrug drug = new RecommendDrug();
            try {
                drug.deserialize(jas.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            drugs.add(drug);
        }
    }

    @Override
    public void serialize(JSONObject jo) {
        throw new UnsupportedOperationException();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPharmacistName() {
        return pharmacistName;
    }

    public void setPharmacistName(String pharmacistName) {
        this.pharmacistName = pharmacistName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getDmpt() {
        return dmpt;
    }

    public void setDmpt(String dmpt) {
        this.dmpt = dmpt;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getConsultAddress() {
        return consultAddress;
    }

    public void setConsultAddress(String consultAddress) {
        this.consultAddress = consultAddress;
    }

    public String getDrugStoreName() {
        return drugStoreName;
    }

    public void setDrugStoreName(String drugStoreName) {
        this.drugStoreName = drugStoreName;
    }

    public List<RecommendDrug> getDrugs() {
        return drugs;
    }

    public void setDrugs(List<RecommendDrug> drugs) {
        this.drugs = drugs;
    }
}
