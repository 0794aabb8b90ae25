/*
 * Reads a shorter recommendation summary from JSON: an id from "busiId", a time from "startTime"
 * and a list of RecommendDrug built from the "drugs" array. serialize always throws
 * UnsupportedOperationException.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAbstract2 implements JsonSerializable {
    private long busiId;//id
    private String date;//时间
    private List<RecommendDrug> recommendDrugs=new ArrayList<RecommendDrug>();

    @Override
    public void deserialize(JSONObject jo) {
        // A missing "busiId" reads as 0 and a missing "startTime" as an empty string.
        busiId=jo.optLong("busiId", 0);
        date = jo.optString("startTime","");
        JSONArray array = jo.optJSONArray("drugs");
        // An absent or non-array "drugs" runs no iterations. An element that is not an object is
        // logged and still added as a RecommendDrug with default fields, and entries are appended,
        // so repeated calls accumulate.
        for(int i =0; array != null && i < array.length(); i++){
            RecommendDrug rd =new RecommendDrug();
            try {
                rd.deserialize(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            recommendDrugs.add(rd);
        }
    }

    @Override
    public void serialize(JSONObject jo) {
        throw new UnsupportedOperationException();
    }

    public long getBusiId() {
        return busiId;
    }

    public void setBusiId(long busiId) {
        this.busiId = busiId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<RecommendDrug> getRecommendDrugs() {
        return recommendDrugs;
    }

    public void setRecommendDrugs(List<RecommendDrug> recommendDrugs) {
        this.recommendDrugs = recommendDrugs;
    }
}
