/* Stand-in for the Baidu map SDK (not served by any registry): route planning. With no road or
   transit network behind it, each search answers its listener on the main looper with one route
   of a single straight step from the start node to the end node; its length is the great-circle
   distance (DistanceUtil). A missing node, or a transit search without a city, gives
   RESULT_NOT_FOUND. */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each search builds its whole answer from the option's two nodes when called, with no request to
 * Baidu's servers, unlike the real SDK, and hands it to the listener only later through the main
 * looper; destroy drops every answer still queued and the listener, so those answers are never
 * delivered.
 */
public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
        if (found(option.from, option.to)) {
            RouteNode start = new RouteNode(option.from.location);
            int distance = distance(option.from, option.to);
            lines.add(new WalkingRouteLine(start, new RouteNode(option.to.location), Collections.singletonList(
                    new WalkingRouteLine.WalkingStep(start, "步行" + distance + "米到达终点"))));
        }
        final WalkingRouteResult result = new WalkingRouteResult(error(lines), lines);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
        if (found(option.from, option.to)) {
            RouteNode start = new RouteNode(option.from.location);
            int distance = distance(option.from, option.to);
            lines.add(new DrivingRouteLine(start, new RouteNode(option.to.location), Collections.singletonList(
                    new DrivingRouteLine.DrivingStep(start, "驾车" + distance + "米到达终点"))));
        }
        final DrivingRouteResult result = new DrivingRouteResult(error(lines), lines);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
    }

    public void transitSearch(TransitRoutePlanOption option) {
        List<TransitRouteLine> lines = new ArrayList<TransitRouteLine>();
        // The city only has to be non-empty here; unlike the real transit search, its value never
        // limits or shapes the route.
        if (option.city != null && option.city.length() > 0 && found(option.from, option.to)) {
            RouteNode start = new RouteNode(option.from.location);
            int distance = distance(option.from, option.to);
            lines.add(new TransitRouteLine(start, new RouteNode(option.to.location), Collections.singletonList(
                    new TransitRouteLine.TransitStep(start, "乘车" + distance + "米到达终点"))));
        }
        final TransitRouteResult result = new TransitRouteResult(error(lines), lines);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetTransitRouteResult(result);
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private static boolean found(PlanNode from, PlanNode to) {
        return from != null && to != null && from.location != null && to.location != null;
    }

    private static int distance(PlanNode from, PlanNode to) {
        return (int) Math.round(DistanceUtil.getDistance(from.location, to.location));
    }

    private static ERRORNO error(List<?> lines) {
        return lines.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }
}
