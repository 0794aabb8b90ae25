/*
 * Holds the full detail of one recommendation parsed from JSON: two ids, pharmacist name, title
 * and certificate type, a time, a symptom, a pickup address, a store name, a type number and the
 * drug list. deserialize reads each field by its key and builds the drugs through
 * RecommendDrug.deserialize, and getTxtPharType turns the stored certificate type code into a
 * display label. serialize puts ten keys into the given object and then always throws
 * UnsupportedOperationException.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendDetail implements JsonSerializable {
    /** 药方ID */
    private Long id;
    /** 药师姓名 */
    private String pharmacistName;
    /** 职称 */
    private String jobTitle;
    /** 日期 */
    private String date;
    /** 症状描述 */
    private String symptom;
    /** 当前发药摘要对应的咨询记录ID */
    private Long consultRecordId;
    /** 用户取药地址*/
    private String consultAddress;
    /**指定药店名称*/
    private String drugStoreName;
    /** 药品 */
    private List<RecommendDrug> drugs = new ArrayList<RecommendDrug>();
    /**药师证件类型*/
    private String pharType;
    /**
     * Read from "type" with optInt, so a missing key gives 0.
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
        // optLong without a fallback yields 0 for a missing key, so id and consultRecordId become
        // 0L rather than null after this call.
        this.id = jo.optLong("rcmdId");
        this.consultRecordId = jo.optLong("busiid");
        // Each string uses the field's current value as its fallback, so an absent key keeps what
        // a setter or an earlier call left there, which is null on a fresh instance.
        this.pharmacistName = jo.optString("pharName", this.pharmacistName);
        this.jobTitle = jo.optString("title", this.jobTitle);
        this.pharType=jo.optString("phartype",pharType);
        this.date = jo.optString("consTime", this.date);
        this.symptom = jo.optString("symptom", this.symptom);
        this.consultAddress = jo.optString("custAddr", this.consultAddress);
        this.drugStoreName = jo.optString("storeName", this.drugStoreName);
        this.type=jo.optInt("type");
        JSONArray jas = jo.optJSONArray("drugs");
        // No iterations run when "drugs" is missing or not an array. A non-object element is
        // logged and still added as a RecommendDrug at its defaults, and drugs are appended, so a
        // second call keeps the first batch.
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
        try {
            jo.put("rcmdId", id);
            jo.put("busiId", consultRecordId);
            jo.put("pharName", pharmacistName);
            jo.put("title", jobTitle);
            jo.put("consTime", date);
            jo.put("symptom", symptom);
            jo.put("custAddr", consultAddress);
            jo.put("storeName", drugStoreName);
            jo.put("drugs", drugs);
            jo.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Returns an empty string when pharType is null or equals none of the three codes. Each of
     * those exact, case-sensitive codes maps to its own bracketed label. Example: after
     * deserialize reads the second code from "phartype", this returns the second label.
     */
    public String getTxtPharType(){
        String str="";
        if(getPharType()==null)return str;
        if(getPharType().equals("C010070001"))str="【中药师】";
        else if(getPharType().equals("C010070002"))str="【西药师】";
        else if(getPharType().equals("C010070003"))str="【全科医生】";
        return str;
    }

    public String getPharType() {
        return pharType;
    }

    public void setPharType(String pharType) {
        this.pharType=pharType;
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

    public Long getConsultRecordId() {
        return consultRecordId;
    }

    public void setConsultRecordId(Long consultRecordId) {
        this.consultRecordId = consultRecordId;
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
