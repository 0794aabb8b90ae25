package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One allergy entry. type 1 is food, 2 contact and 3 drug. The name uses the "diseaseName" key,
 * as updateAllergyHistory sends it.
 */
public class Allergy implements JsonSerializable {
    private long id;//记录id
    private int type;//过敏类型
    private String name;//过敏源名称

    @Override
    public void deserialize(JSONObject jsonObject) {
        id = jsonObject.optLong("id", 0);
        type = jsonObject.optInt("type", 0);
        name = jsonObject.optString("diseaseName", "");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("id", id);
            jsonObject.put("type", type);
            jsonObject.put("diseaseName", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
