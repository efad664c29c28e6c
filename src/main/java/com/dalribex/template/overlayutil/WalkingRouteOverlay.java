/*
 * Draws a walking route on a Baidu map as one polyline plus a start marker and an end marker, and
 * can zoom the map to fit the route. setData stores the route. addToMap reads its endpoints
 * through getPoints and records each overlay it adds in mOverlayList. removeFromMap removes
 * exactly those overlays, so that list is the state shared by drawing and clearing. The map is
 * fixed at construction, and nothing is drawn or zoomed until setData has given a route with
 * located endpoints.
 */
package com.dalribex.template.overlayutil;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.dalribex.template.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行路线覆盖物：在地图上画出路线的起点、终点标记和两点间的连线。
 * addToMap 前会先移除自己上次画的内容，所以同一个实例反复 addToMap 只留一条路线。
 */
public class WalkingRouteOverlay {

    /** 路线颜色（主题绿，半透明）和线宽（像素） */
    private static final int LINE_COLOR = Color.argb(200, 0x00, 0xB6, 0x78);
    private static final int LINE_WIDTH = 10;

    private final BaiduMap mBaiduMap;
    private WalkingRouteLine mRouteLine;
    /**
     * Overlays added by the latest addToMap call. removeFromMap empties the list.
     */
    private final List<Overlay> mOverlayList = new ArrayList<>();

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
    }

    public void setData(WalkingRouteLine line) {
        this.mRouteLine = line;
    }

    /**
     * 把路线画到地图上；没有数据或起终点时什么也不画。
     */
    public void addToMap() {
        if (mBaiduMap == null) {
            return;
        }
        // The old overlays are cleared before the new points are checked. A later call whose route
        // lacks an endpoint therefore leaves the map with no trace of this route, rather than the
        // old one.
        removeFromMap();
        List<LatLng> points = getPoints();
        // A line needs both endpoints. If only the start or only the terminal has a location,
        // nothing is drawn.
        if (points.size() < 2) {
            return;
        }
        // The line joins the start and the terminal directly. The route's intermediate steps are
        // not read.
        mOverlayList.add(mBaiduMap.addOverlay(new PolylineOptions()
                .points(points)
                .width(LINE_WIDTH)
                .color(LINE_COLOR)));
        mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions()
                .position(points.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_route_start))));
        mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions()
                .position(points.get(points.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_route_end))));
    }

    /**
     * 移除这条路线画在地图上的所有覆盖物。
     */
    public void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            // Each recorded overlay is removed on its own, so other overlays on the same map stay.
            // Null entries are skipped.
            if (overlay != null) {
                overlay.remove();
            }
        }
        mOverlayList.clear();
    }

    /**
     * 缩放地图，使整条路线都在可见范围内。
     */
    public void zoomToSpan() {
        if (mBaiduMap == null) {
            return;
        }
        List<LatLng> points = getPoints();
        // Unlike addToMap, a single point is enough here. The bounds then collapse to that one
        // location.
        if (points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /** 路线经过的点：起点、终点 */
    private List<LatLng> getPoints() {
        // Returns zero, one or two points, in start-then-terminal order. A new list is built on
        // every call.
        List<LatLng> points = new ArrayList<>();
        if (mRouteLine == null) {
            return points;
        }
        if (mRouteLine.getStarting() != null && mRouteLine.getStarting().getLocation() != null) {
            points.add(mRouteLine.getStarting().getLocation());
        }
        if (mRouteLine.getTerminal() != null && mRouteLine.getTerminal().getLocation() != null) {
            points.add(mRouteLine.getTerminal().getLocation());
        }
        return points;
    }
}
