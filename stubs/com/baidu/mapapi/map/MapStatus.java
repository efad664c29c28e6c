// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatus: the map's centre and zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    /** 缩放级别范围 */
    static final float MIN_ZOOM = 4f;
    static final float MAX_ZOOM = 21f;

    public final LatLng target;
    public final float zoom;
    /** Builder 里是否给了缩放级别；没给时，用这个状态更新地图会保留地图原来的级别 */
    final boolean hasZoom;

    MapStatus(LatLng target, float zoom, boolean hasZoom) {
        this.target = target;
        this.zoom = zoom;
        this.hasZoom = hasZoom;
    }

    @Override
    public String toString() {
        return "target: " + target + ", zoom: " + zoom;
    }

    /**
     * The builder sets only centre and zoom; the SDK's builder also sets rotation and overlook,
     * which this stub lacks.
     */
    public static final class Builder {
        private LatLng target;
        private float zoom;
        private boolean hasZoom;

        public Builder() {
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            this.hasZoom = true;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, hasZoom ? clampZoom(zoom) : 0f, hasZoom);
        }
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
