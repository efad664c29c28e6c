// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Overlay: something drawn on a BaiduMap
// (marker, circle, polygon, polyline) until it is removed.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;

public abstract class Overlay {

    BaiduMap map;

    Overlay() {
    }

    /** 从地图上移除；重复调用无影响 */
    public void remove() {
        if (map != null) {
            BaiduMap m = map;
            map = null;
            m.removeOverlay(this);
        }
    }

    boolean isRemoved() {
        return map == null;
    }

    /** 画到地图视图上 */
    abstract void draw(Canvas canvas, Projection projection, Context context);
}
