/*
 * Carries the number of Western and Chinese-medicine pharmacists online, read from the keys
 * WEpharm and CNpharm and written back under the same keys. The counts stay strings, so an absent
 * key yields an empty string rather than 0.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePharmacist implements JsonSerializable {
    private String westCount;//西药师在线数量
    private String eastCount;//中药师在线数量

    @Override
    public void deserialize(JSONObject jsonSource) {
        westCount = jsonSource.optString("WEpharm", "");
        eastCount = jsonSource.optString("CNpharm", "");
    }

    @Override
    public void serialize(JSONObject jsonTarget) {
        try {
            jsonTarget.put("WEpharm", westCount);
            jsonTarget.put("CNpharm", eastCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getWestCount() {
        return westCount;
    }

    public void setWestCount(String westCount) {
        this.westCount = westCount;
    }

    public String getEastCount() {
        return eastCount;
    }

    public void setEastCount(String eastCount) {
        this.eastCount = eastCount;
    }
}
