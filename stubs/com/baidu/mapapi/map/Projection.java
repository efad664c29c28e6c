// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Projection: maps view pixels to
// coordinates and back for the map's current centre, zoom and view size (spherical Mercator; the
// world is 256 dp wide at zoom 1 and doubles with each level).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private static final double MAX_LATITUDE = 85.05112878;
    private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137.0;

    private final LatLng target;
    private final float zoom;
    private final int width;
    private final int height;
    private final float density;

    Projection(MapStatus status, int width, int height, float density) {
        this.target = status.target;
        this.zoom = status.zoom;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    /** 坐标对应的地图视图像素位置 */
    public Point toScreenLocation(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        double size = worldSize(zoom, density);
        double x = (worldX(latLng.longitude) - worldX(target.longitude)) * size + width / 2.0;
        double y = (worldY(latLng.latitude) - worldY(target.latitude)) * size + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    /** 地图视图像素位置对应的坐标 */
    public LatLng fromScreenLocation(Point point) {
        if (point == null) {
            return null;
        }
        double size = worldSize(zoom, density);
        double wx = worldX(target.longitude) + (point.x - width / 2.0) / size;
        double wy = worldY(target.latitude) + (point.y - height / 2.0) / size;
        double lng = wx * 360.0 - 180.0;
        lng = ((lng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, lng);
    }

    /** 在纬度 latitude 处一个像素代表的米数 */
    double metersPerPixel(double latitude) {
        return EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(latitude)) / worldSize(zoom, density);
    }

    /** 整个世界在该级别下的像素边长 */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom - 1);
    }

    /** 经度在边长为 1 的墨卡托世界中的 x */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 纬度在边长为 1 的墨卡托世界中的 y（北为 0） */
    static double worldY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
