/*
 * Represents one drug in a recommendation and converts it to and from JSON. deserialize and
 * serialize use the same eight keys, so output from serialize can be read back by deserialize. The
 * recommendation classes in this package build their drug lists by calling deserialize on each
 * element of their "drugs" arrays.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendDrug implements JsonSerializable {
    protected long id;
    protected String cnName;
    protected String specification;
    protected String companyName;
    /**
     * Quantity taken from "drugNum", 0 when absent.
     */
    protected int count;
    protected String pictureUrl;
    /**
     * Falls back to 1 when "otc" is missing, unlike the other numeric fields, which fall back to
     * 0.
     */
    protected int isOtc;
    protected String apprNumber;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getIsOtc() {
        return isOtc;
    }

    public void setIsOtc(int isOtc) {
        this.isOtc = isOtc;
    }

    public String getApprNumber() {
        return apprNumber;
    }

    public void setApprNumber(String apprNumber) {
        this.apprNumber = apprNumber;
    }

    @Override
    public void deserialize(JSONObject jo) {
        // optLong with no fallback gives 0 for a missing "drugId".
        this.id = jo.optLong("drugId");
        this.count = jo.optInt("drugNum", 0);
        this.cnName = jo.optString("drugName", "");
        this.companyName = jo.optString("company", "");
        this.specification = jo.optString("spec", "");
        this.pictureUrl = jo.optString("drugPic", "");
        this.isOtc = jo.optInt("otc", 1);
        this.apprNumber = jo.optString("apprNumber", "");
    }

    @Override
    public void serialize(JSONObject jo) {
        // A JSONException on any put is printed and skips the remaining puts, so jo may hold only
        // the keys written before the failing one.
        try {
            jo.put("drugId", id);
            jo.put("drugName", cnName);
            jo.put("spec", specification);
            jo.put("company", companyName);
            jo.put("drugNum", count);
            jo.put("drugPic", pictureUrl);
            jo.put("otc", isOtc);
            jo.put("apprNumber", apprNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
