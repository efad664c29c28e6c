// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MarkerOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    @Override
    Overlay createOverlay() {
        // The SDK also throws when no icon is set; here a marker without an icon is built and
        // draws a default dot.
        if (position == null) {
            throw new IllegalStateException("when you add marker, you must set the position");
        }
        // 标记保留图标的一份引用，之后调用方 recycle 掉自己的 BitmapDescriptor 不影响标记
        return new Marker(position, icon != null ? icon.copy() : null);
    }
}
