// Stand-in for the Baidu map SDK class com.baidu.mapapi.SDKInitializer. There is no native map
// engine to start here; it keeps the coordinate type the app asked for.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static CoordType sCoordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        // 没有需要加载的地图引擎，地图由 MapView 自己绘制
    }

    public static void setCoordType(CoordType coordType) {
        if (coordType != null) {
            sCoordType = coordType;
        }
    }

    public static CoordType getCoordType() {
        return sCoordType;
    }
}
