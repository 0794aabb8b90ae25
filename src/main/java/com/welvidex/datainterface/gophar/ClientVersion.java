/*
 * deserialize reads five flat keys, with 0, "" or false for any that are missing, and serialize
 * writes the same keys, so an instance round-trips. There are no setters, so only deserialize
 * fills the fields.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONObject;

/**
 * Answer of getClientVersion: the newest version of the client, its change log, where to download
 * it, and whether the running version must update.
 */
public class ClientVersion implements JsonSerializable {
    /**
     * Before deserialize runs, the strings are null and the numbers and flag are zero or false.
     */
    private int versionCode;
    private String versionName;
    private String log;
    private String url;
    private boolean forced;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getLog() {
        return log;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForced() {
        return forced;
    }

    @Override
    public void deserialize(JSONObject jsonObject) {
        versionCode = jsonObject.optInt("versionCode", 0);
        versionName = jsonObject.optString("versionName", "");
        log = jsonObject.optString("log", "");
        url = jsonObject.optString("url", "");
        // A missing key reads as false; optBoolean also accepts the strings "true" and "false".
        forced = jsonObject.optBoolean("forced", false);
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("log", log);
            jsonObject.put("url", url);
            jsonObject.put("forced", forced);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
