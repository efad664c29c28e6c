// Stand-in for the Baidu map SDK class com.baidu.mapapi.SDKInitializer. There is no native map
// engine to start here, and the stand-in's coordinates are always bd09ll.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        // 没有需要加载的地图引擎，地图由 MapView 自己绘制
    }

    public static void setCoordType(CoordType coordType) {
        // 坐标一律为 bd09ll
    }
}
