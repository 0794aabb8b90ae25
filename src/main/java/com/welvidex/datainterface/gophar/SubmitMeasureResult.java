/*
 * Holds two values read from JSON, a registration flag from "signCon" and a share URL from
 * "shareUrl". serialize always throws UnsupportedOperationException, so the class is only filled
 * by parsing.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONObject;

public class SubmitMeasureResult implements JsonSerializable {
    private boolean isDeviceRegistered;
    private String shareUrl;

    public boolean isDeviceRegistered() {
        return isDeviceRegistered;
    }

    public void setIsDeviceRegistered(boolean isDeviceRegistered) {
        this.isDeviceRegistered = isDeviceRegistered;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public void deserialize(JSONObject jo) {
        // optBoolean gives false when "signCon" is missing.
        this.isDeviceRegistered = jo.optBoolean("signCon");
        this.shareUrl = jo.optString("shareUrl");
    }

    @Override
    public void serialize(JSONObject jo) {
        throw new UnsupportedOperationException();
    }
}
