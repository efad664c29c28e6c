package com.dalribex.template.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;

/**
 * 百度地图工具：屏幕四角对应的经纬度。
 */
public class BaiduMapUtils {

    /**
     * 屏幕右上角对应的经纬度。
     */
    public static LatLng getRightTopLatLng(Projection projection, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return projection.fromScreenLocation(new Point(dm.widthPixels, 0));
    }

    /**
     * 屏幕左下角对应的经纬度。
     */
    public static LatLng getLeftBottomLatLng(Projection projection, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return projection.fromScreenLocation(new Point(0, dm.heightPixels));
    }
}
