// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.OverlayOptions: what BaiduMap.addOverlay
// builds an Overlay from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {
    }

    abstract Overlay createOverlay();
}
