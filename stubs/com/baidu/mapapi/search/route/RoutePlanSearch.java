// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.route.RoutePlanSearch. There is
// no road network here: a walking search answers one straight route from the start to the end,
// its length the great-circle distance and its duration that length at walking pace. The answer is
// posted on the main looper to the listener set at that time.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {

    /** 步行速度（米/秒） */
    private static final double WALKING_SPEED = 1.2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * 步行路线规划，结果稍后回调。起点或终点缺失时回调 RESULT_NOT_FOUND（没有路线）；
     * 参数为空或检索已销毁时返回 false。
     */
    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final WalkingRouteResult result = new WalkingRouteResult();
        if (option.from == null || option.to == null
                || option.from.getLocation() == null || option.to.getLocation() == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            double distance = DistanceUtil.getDistance(option.from.getLocation(), option.to.getLocation());
            int meters = (int) Math.round(distance);
            int seconds = (int) Math.round(distance / WALKING_SPEED);
            List<WalkingRouteLine> lines = new ArrayList<>();
            lines.add(new WalkingRouteLine(RouteNode.location(option.from.getLocation()),
                    RouteNode.location(option.to.getLocation()), meters, seconds));
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.routeLines = lines;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
