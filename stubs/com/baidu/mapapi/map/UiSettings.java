// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.UiSettings. The stand-in map only pans
// and zooms, so rotation and overlooking stay off whatever is set; the settings are kept.
package com.baidu.mapapi.map;

public class UiSettings {

    private boolean rotateGesturesEnabled = true;
    private boolean overlookingGesturesEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }
}
