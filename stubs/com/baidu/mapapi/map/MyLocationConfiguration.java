// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MyLocationConfiguration: how the
// my-location layer shows the user's position. In FOLLOWING mode the map keeps the position centred.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    /**
     * The SDK's LocationMode also has COMPASS, which this stub lacks, so only NORMAL and FOLLOWING
     * can be chosen.
     */
    public enum LocationMode {
        NORMAL,
        FOLLOWING
    }

    private static final int DEFAULT_ACCURACY_FILL = 0x301E88E5;
    private static final int DEFAULT_ACCURACY_STROKE = 0x801E88E5;

    final LocationMode locationMode;
    final boolean enableDirection;
    final BitmapDescriptor customMarker;
    final int accuracyCircleFillColor;
    final int accuracyCircleStrokeColor;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this(mode, enableDirection, customMarker, DEFAULT_ACCURACY_FILL, DEFAULT_ACCURACY_STROKE);
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker,
                                   int accuracyCircleFillColor, int accuracyCircleStrokeColor) {
        this.locationMode = mode != null ? mode : LocationMode.NORMAL;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker != null ? customMarker.copy() : null;
        this.accuracyCircleFillColor = accuracyCircleFillColor;
        this.accuracyCircleStrokeColor = accuracyCircleStrokeColor;
    }
}
