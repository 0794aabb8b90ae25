/* Stand-in for the Baidu map SDK (not served by any registry): builds camera changes. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }

    /** Moves the centre and keeps zoom, tilt and rotation. */
    public static MapStatusUpdate newLatLng(LatLng target) {
        return new MapStatusUpdate(new MapStatus.Builder().target(target).build());
    }
}
