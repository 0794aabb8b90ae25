/*
 * Maps a category id and name to the keys id and name in both directions; a missing id reads as 0
 * and a missing name as "", and only deserialize sets them.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 药品分类（类目）
 */
public class DrugCategory implements JsonSerializable {
    private long id;//类目id
    private String name;//类目名称

    @Override
    public void deserialize(JSONObject jsonObject) {
        id = jsonObject.optLong("id");
        name = jsonObject.optString("name", "");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("id", id);
            jsonObject.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
