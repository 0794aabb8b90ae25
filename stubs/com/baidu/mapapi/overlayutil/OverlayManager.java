/* Stand-in for the Baidu map SDK's overlay helpers (not served by any registry): draws a planned
   route on a BaiduMap as a start marker and a terminal marker, removes it again and centres the
   map on it. As the map's marker click listener it consumes clicks on its own markers. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap baiduMap;
    private final List<Marker> markers = new ArrayList<Marker>();

    public OverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    /** The route set with setData, or null. */
    abstract RouteLine<?> getRoute();

    /** Icon of the start marker; null gives a plain marker. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** Icon of the terminal marker; null gives a plain marker. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    public void addToMap() {
        removeFromMap();
        RouteLine<?> route = getRoute();
        if (route == null) {
            return;
        }
        markers.add(baiduMap.addOverlay(new MarkerOptions().position(route.getStarting().getLocation())
                .icon(getStartMarker()).zIndex(10)));
        markers.add(baiduMap.addOverlay(new MarkerOptions().position(route.getTerminal().getLocation())
                .icon(getTerminalMarker()).zIndex(10)));
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /** Centres the map halfway between the route's start and terminal. */
    public void zoomToSpan() {
        RouteLine<?> route = getRoute();
        if (route == null) {
            return;
        }
        LatLng start = route.getStarting().getLocation();
        LatLng end = route.getTerminal().getLocation();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
                (start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2)));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return markers.contains(marker);
    }
}
