/*
 * Stand-in for the app's REST backend: the geometry its answers need (distances on the globe,
 * point in polygon) for cities, parks, cars and return areas given in bd09ll coordinates.
 */
package backend;

import java.util.List;

/**
 * 距离与区域判断。
 */
public final class Geo {

    private static final double EARTH_RADIUS = 6378137.0;

    private Geo() {
    }

    /** 两点间的球面距离（米）。 */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** 点是否在多边形内（射线法）；少于三个顶点时为 false。 */
    public static boolean inPolygon(List<BackendState.Point> points, double lat, double lng) {
        if (points == null || points.size() < 3) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            BackendState.Point a = points.get(i);
            BackendState.Point b = points.get(j);
            if ((a.latitude > lat) != (b.latitude > lat)
                    && lng < (b.longitude - a.longitude) * (lat - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** 解析坐标文本；空或无法解析时为 NaN。 */
    public static double parse(String value) {
        try {
            return value == null || value.trim().isEmpty() ? Double.NaN : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
