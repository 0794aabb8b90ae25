package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONObject;

/**
 * Answer of getClientVersion. No screen reads any of its values yet, so it holds no fields.
 */
public class ClientVersion implements JsonSerializable {

    @Override
    public void deserialize(JSONObject jsonObject) {
    }

    @Override
    public void serialize(JSONObject jsonObject) {
    }
}
