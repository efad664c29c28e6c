/*
 * Event object holding one visibility flag, fixed in its constructor.
 */
package com.dalribex.template.helper;

/**
 * 首页标题栏显示事件：车辆信息面板显示时在 EventBus 上发出，携带标题栏是否显示。
 */
public class HomeRentalVisbileTitleHelper {
    private final boolean isVisible;

    public HomeRentalVisbileTitleHelper(boolean isVisible) {
        this.isVisible = isVisible;
    }
}
