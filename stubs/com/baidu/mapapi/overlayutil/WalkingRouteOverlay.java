/* Stand-in for the Baidu map SDK's overlay helpers (not served by any registry): shows a walking
   route on a BaiduMap (see OverlayManager). */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;

public class WalkingRouteOverlay extends OverlayManager {
    private WalkingRouteLine route;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine route) {
        this.route = route;
    }

    @Override
    RouteLine<?> getRoute() {
        return route;
    }
}
