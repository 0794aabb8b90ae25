/*
 * Keeps the last known position and address in a private preferences file named after the runtime
 * class. It loads the file on construction and saves on every accepted update. isExpire and
 * isValid let callers decide whether the cached position is still usable.
 */
package com.welvidex.gophar.common;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationInfo {
    private double longitude;
    private double latitude;
    private String address;
    private long lastUpdateTime;
    private Context context;

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isExpire() {
        long time = System.currentTimeMillis();
        // Expired after ten minutes (600000 ms), or when the clock reads earlier than the last
        // update. A fresh install has lastUpdateTime 0 and so starts out expired.
        return time < lastUpdateTime || time - lastUpdateTime > 10 * 60 * 1000;
    }

    public boolean isValid() {
        return longitude != 0 && longitude != Double.MIN_VALUE && latitude != 0 && latitude != Double.MIN_VALUE;
    }

    public LocationInfo(Context context) {
        this.context = context;
        load();
    }

    /**
     * A zero longitude or latitude discards the whole update, address included, and nothing is
     * saved.
     */
    public void update(double longitude, double latitude, String address) {
        if (longitude != 0 && latitude != 0) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.address = address;
            this.lastUpdateTime = System.currentTimeMillis();
            save();
        }
    }

    private void load() {
        SharedPreferences preferences = context.getSharedPreferences(this.getClass().toString(), Context.MODE_PRIVATE);

        try {
            // A malformed stored value is swallowed. If longitude parses and latitude does not,
            // latitude keeps 0 and isValid returns false.
            longitude = Double.valueOf(preferences.getString("longitude", "0"));
            latitude = Double.valueOf(preferences.getString("latitude", "0"));
        } catch (Exception e) {
        }
        address = preferences.getString("address", "");
        lastUpdateTime = preferences.getLong("lastUpdateTime", 0);
    }

    private void save() {
        SharedPreferences preferences = context.getSharedPreferences(this.getClass().toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("longitude", String.valueOf(longitude));
        edit.putString("latitude", String.valueOf(latitude));
        edit.putString("address", address);
        edit.putLong("lastUpdateTime", lastUpdateTime);
        edit.commit();
    }
}
