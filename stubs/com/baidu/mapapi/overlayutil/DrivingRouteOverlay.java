/* Stand-in for the Baidu map SDK's overlay helpers (not served by any registry): shows a driving
   route on a BaiduMap (see OverlayManager). */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay extends OverlayManager {
    private DrivingRouteLine route;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine route) {
        this.route = route;
    }

    @Override
    RouteLine<?> getRoute() {
        return route;
    }
}
