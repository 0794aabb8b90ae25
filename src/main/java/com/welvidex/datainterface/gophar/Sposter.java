/*
 * Holds a nearby public pickup point, its id and address, read from and written to JSON; a missing
 * id reads as 0 and a missing address as an empty string.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近的公共收货点
 */
public class Sposter implements JsonSerializable {
    private long id;//收货点id
    private String address;//收货点地址

    @Override
    public void deserialize(JSONObject obj) {
        id = obj.optLong("id", 0);
        address = obj.optString("address", "");
    }

    @Override
    public void serialize(JSONObject obj) {
        try {
            // The keys match those that deserialize reads, so an object can be written and read
            // back with the same values.
            obj.put("id", id);
            obj.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }
}
