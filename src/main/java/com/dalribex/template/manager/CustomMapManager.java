package com.dalribex.template.manager;

import android.content.Context;

/**
 * 个性化地图样式。
 */
public class CustomMapManager {

    /**
     * 在创建 MapView 之前设置个性化地图样式文件。这里的地图没有底图渲染，样式文件无处可用，
     * 所以不做任何事；调用方随后的 MapView.setMapCustomEnable 照常调用。
     */
    public static void setMapCustomFile(Context context) {
    }
}
