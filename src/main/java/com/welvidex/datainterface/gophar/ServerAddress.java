/*
 * Holds one server entry as type, address and port, read from and written to JSON under those
 * three keys.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器地址
 */
public class ServerAddress implements JsonSerializable {
    private int type;//服务器类型
    private String address;//服务器地址
    private int port;//端口

    @Override
    public void deserialize(JSONObject obj) {
        // With no fallback given, optInt returns 0 for a missing or non-numeric type or port, so 0
        // stands both for an absent value and for a real zero.
        type = obj.optInt("type");
        address = obj.optString("address", "");
        port = obj.optInt("port");
    }

    @Override
    public void serialize(JSONObject obj) {
        try {
            obj.put("type", type);
            obj.put("address", address);
            obj.put("port", port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }
}
