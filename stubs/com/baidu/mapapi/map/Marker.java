/* Stand-in for the Baidu map SDK (not served by any registry): a marker on a BaiduMap. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker {
    private final BaiduMap map;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final int zIndex;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, int zIndex) {
        this.map = map;
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        map.remove(this);
    }
}
