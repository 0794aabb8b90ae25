/*
 * Holds a summary of one recommendation read from a JSON object: consultation id, pharmacist name,
 * account and title, a time string, a symptom and a list of RecommendDrug entries. deserialize
 * gives each field a fallback of 0 or an empty string and builds each drug by passing its array
 * element to RecommendDrug.deserialize, while serialize cannot be used to produce output because
 * it ends in an exception.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAbstract implements JsonSerializable {
    private Long consId;
    private String pharmacistName;
    private String jobTitle;
    private String date;
    private String pharmacistAccount;
    private String symptom;
    /**
     * Starts empty and is appended to by deserialize, so a second call on the same instance keeps
     * the earlier drugs and adds the new ones after them.
     */
    private List<RecommendDrug> drugs = new ArrayList<RecommendDrug>();


    @Override
    public void deserialize(JSONObject jo) {
        this.consId = jo.optLong("busiid", 0);
        this.pharmacistName = jo.optString("pharName", "");
        this.pharmacistAccount = jo.optString("pharAcct", "");
        this.jobTitle = jo.optString("title", "");
        this.date = jo.optString("consTime", "");
        this.symptom = jo.optString("symptom", "");

        JSONArray jas = jo.optJSONArray("drugs");
        // The null check means a missing or non-array "drugs" key runs no iterations. If element i
        // is not an object, the exception is printed and the drug is still added with its Java
        // default fields, because its deserialize never ran.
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
        // Puts six keys into jo, leaving out the drug list, and then always throws, so jo is
        // already changed when the caller sees the exception.
        try {
            jo.put("busiid", consId);
            jo.put("pharName", pharmacistName);
            jo.put("pharAcct",pharmacistAccount);
            jo.put("title", jobTitle);
            jo.put("consTime", date);
            jo.put("symptom", symptom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        throw new UnsupportedOperationException();
    }


    public Long getConsId() {
        return consId;
    }
    public void setConsId(Long consId){this.consId = consId;}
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
    public String getPharmacistAccount(){return pharmacistAccount;}
    public void setPharmacistAccount(String pharmacistAccount){this.pharmacistAccount = pharmacistAccount;}
    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public List<RecommendDrug> getDrugs() {
        return drugs;
    }

    public void setDrugs(List<RecommendDrug> drugs) {
        this.drugs = drugs;
    }
}
