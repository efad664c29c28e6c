/*
 * One-method callback that passes a ScrollView instance to its host.
 */
package com.dalribex.template.iconstant;

import android.widget.ScrollView;

/**
 * 车辆信息面板把自己的滚动区域交给宿主，宿主据此协调面板的拖动和内容的滚动。
 */
public interface ICallBackScrollView {
    void onCallBackScrollView(ScrollView scrollView);
}
