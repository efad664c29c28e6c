// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatusUpdate: a change of the map's
// centre and zoom, either to a given status or to the status that shows given bounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    /** 按范围缩放时四周留出的比例 */
    private static final double BOUNDS_PADDING = 0.9;

    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    /**
     * 在 current 上应用这次更新：没给中心点或缩放级别的保留原值；给了范围的，中心取范围中心，
     * 级别取能在 width x height 像素内完整显示范围的最大级别。
     */
    MapStatus applyTo(MapStatus current, int width, int height, float density) {
        if (status != null) {
            LatLng target = status.target != null ? status.target : current.target;
            float zoom = status.hasZoom ? status.zoom : current.zoom;
            return new MapStatus(target, zoom, true);
        }
        if (bounds != null) {
            LatLng center = bounds.getCenter();
            double spanX = Math.abs(Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude));
            double spanY = Math.abs(Projection.worldY(bounds.northeast.latitude) - Projection.worldY(bounds.southwest.latitude));
            float zoom = MapStatus.MAX_ZOOM;
            // spanX/spanY 是 0 级世界（边长 1）里的跨度，级别每加 1 像素跨度翻倍
            double base = Projection.worldSize(0f, density);
            if (spanX > 0) {
                zoom = (float) Math.min(zoom, log2(width * BOUNDS_PADDING / (spanX * base)));
            }
            if (spanY > 0) {
                zoom = (float) Math.min(zoom, log2(height * BOUNDS_PADDING / (spanY * base)));
            }
            return new MapStatus(center, MapStatus.clampZoom(zoom), true);
        }
        return current;
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
