/* Stand-in for the Baidu map SDK (not served by any registry): the map controller. It keeps the
   markers, the camera (map status) and the my-location layer the app sets. Each camera change
   calls the status listener on the main looper like the renderer would: start with the old status
   at once, then change and finish with the new one after the animation time. Marker clicks come
   from the user's touch, which this stand-in does not produce. */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 12, 0, 0);
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener mapStatusChangeListener;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    BaiduMap() {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        move(update, 0);
    }

    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        move(update, Math.max(0, durationMs));
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.create(this);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker from the map. */
    public void clear() {
        markers.clear();
    }

    void remove(Marker marker) {
        markers.remove(marker);
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        markers.clear();
        markerClickListener = null;
        mapStatusChangeListener = null;
    }

    private void move(MapStatusUpdate update, long durationMs) {
        final MapStatus from = mapStatus;
        final MapStatus to = update.applyTo(from);
        mapStatus = to;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mapStatusChangeListener != null) {
                    mapStatusChangeListener.onMapStatusChangeStart(from);
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mapStatusChangeListener != null) {
                    mapStatusChangeListener.onMapStatusChange(to);
                }
                if (mapStatusChangeListener != null) {
                    mapStatusChangeListener.onMapStatusChangeFinish(to);
                }
            }
        }, durationMs);
    }
}
