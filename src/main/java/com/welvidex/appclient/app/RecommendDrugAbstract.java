/*
 * Holds a recommended drug's name and quantity, read from the "drugName" and "drugNum" keys with
 * defaults of an empty string and 0. serialize writes the same two fields under the keys "cnName"
 * and "specification" and drops any exception thrown by put.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONObject;

public class RecommendDrugAbstract implements JsonSerializable {

    private String cnName;
    /**
     * Holds the integer read from "drugNum", and is 0 when that key is absent.
     */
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
    public void deserialize(JSONObject jsonObject) {
        cnName = jsonObject.optString("drugName", "");
        specification = jsonObject.optInt("drugNum", 0);
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("cnName", cnName);
            jsonObject.put("specification", specification);
        } catch (Exception e) {

        }
    }
}
