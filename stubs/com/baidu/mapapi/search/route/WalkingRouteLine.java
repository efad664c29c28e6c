// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.route.WalkingRouteLine: one
// walking route from its starting node to its terminal node.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

public class WalkingRouteLine {

    private final RouteNode starting;
    private final RouteNode terminal;
    private final int distance;
    private final int duration;

    WalkingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration) {
        this.starting = starting;
        this.terminal = terminal;
        this.distance = distance;
        this.duration = duration;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    /** 路线长度（米） */
    public int getDistance() {
        return distance;
    }

    /** 步行耗时（秒） */
    public int getDuration() {
        return duration;
    }
}
