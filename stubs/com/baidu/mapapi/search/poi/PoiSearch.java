/* Stand-in for the Baidu map SDK (not served by any registry): POI search. Its place directory is
   the plain file stubs/baidu-places.json (name, category, address, phone, position); a nearby
   search answers its listener, on the main looper, with the places whose name or category holds
   the keyword and that lie within the radius, or RESULT_NOT_FOUND when there are none. */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoiSearch {
    static final String PLACES = "stubs/baidu-places.json";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchNearby(PoiNearbySearchOption option) {
        final List<PoiInfo> found = new ArrayList<PoiInfo>();
        try {
            JSONArray places = new JSONArray(new String(Files.readAllBytes(Paths.get(PLACES)), StandardCharsets.UTF_8));
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                PoiInfo info = new PoiInfo();
                info.name = place.getString("name");
                info.address = place.getString("address");
                info.phoneNum = place.getString("phone");
                info.location = new LatLng(place.getDouble("latitude"), place.getDouble("longitude"));
                if ((info.name.contains(option.keyword) || place.getString("category").contains(option.keyword))
                        && DistanceUtil.getDistance(option.location, info.location) <= option.radius) {
                    found.add(info);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("no place directory at " + PLACES, e);
        }
        final PoiResult result = new PoiResult(found.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
                : SearchResult.ERRORNO.NO_ERROR, found);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
