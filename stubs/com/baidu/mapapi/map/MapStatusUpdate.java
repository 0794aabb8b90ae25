/* Stand-in for the Baidu map SDK (not served by any registry): a camera change for BaiduMap. */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    private final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }

    MapStatus applyTo(MapStatus current) {
        return status.over(current);
    }
}
