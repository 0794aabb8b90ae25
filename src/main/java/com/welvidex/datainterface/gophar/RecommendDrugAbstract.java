package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONObject;

/**
 * Name and quantity of one drug. specification holds the "drugNum" count, not a specification
 * text.
 */
public class RecommendDrugAbstract implements JsonSerializable {
    private String cnName;
    private int specification;

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public int getSpecification() {
        return specification;
    }

    public void setSpecification(int specification) {
        this.specification = specification;
    }


    @Override
    public void deserialize(JSONObject jo) {
        this.cnName = jo.optString("drugName", jo.optString("cnName", ""));
        this.specification = jo.optInt("drugNum", jo.optInt("specification", 0));
    }

    @Override
    public void serialize(JSONObject jo) {
        try {
            // These keys differ from "drugName" and "drugNum"; deserialize accepts both sets of
            // keys, so the output reads back. Any exception is swallowed.
            jo.put("cnName", cnName);
            jo.put("specification", specification);
        } catch (Exception e) {
        }
    }
}
