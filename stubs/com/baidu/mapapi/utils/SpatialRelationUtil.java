// Stand-in for the Baidu map SDK class com.baidu.mapapi.utils.SpatialRelationUtil: point-in-circle
// and point-in-polygon tests.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {

    /**
     * 点是否在圆内（含圆周），半径单位为米。
     */
    public static boolean isCircleContainsPoint(LatLng center, int radius, LatLng point) {
        if (center == null || point == null || radius < 0) {
            return false;
        }
        return DistanceUtil.getDistance(center, point) <= radius;
    }

    /**
     * 点是否在多边形内，射线法（经度为 x，纬度为 y）。少于三个顶点时返回 false。
     */
    public static boolean isPolygonContainsPoint(List<LatLng> polygon, LatLng point) {
        if (polygon == null || point == null || polygon.size() < 3) {
            return false;
        }
        double x = point.longitude;
        double y = point.latitude;
        boolean inside = false;
        int n = polygon.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if (a == null || b == null) {
                return false;
            }
            // 点正好落在边上时算在多边形内
            if (onSegment(a, b, x, y)) {
                return true;
            }
            if ((a.latitude > y) != (b.latitude > y)) {
                double crossX = (b.longitude - a.longitude) * (y - a.latitude) / (b.latitude - a.latitude) + a.longitude;
                if (x < crossX) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    private static boolean onSegment(LatLng a, LatLng b, double x, double y) {
        double cross = (b.longitude - a.longitude) * (y - a.latitude) - (b.latitude - a.latitude) * (x - a.longitude);
        if (Math.abs(cross) > 1e-12) {
            return false;
        }
        return x >= Math.min(a.longitude, b.longitude) && x <= Math.max(a.longitude, b.longitude)
                && y >= Math.min(a.latitude, b.latitude) && y <= Math.max(a.latitude, b.latitude);
    }
}
