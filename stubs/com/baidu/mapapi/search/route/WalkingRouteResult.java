// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.route.WalkingRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {

    List<WalkingRouteLine> routeLines;

    /** 规划出的路线；检索失败时为 null */
    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }
}
