/* Stand-in for the Baidu location SDK (not served by any registry): one location fix. A latitude
   or longitude of Double.MIN_VALUE means the fix failed. */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String city;
    private final String addrStr;

    BDLocation(double latitude, double longitude, float radius, String city, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.city = city;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy of the fix in metres. */
    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
