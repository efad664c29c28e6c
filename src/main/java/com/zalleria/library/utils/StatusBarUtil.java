/*
 * Adjusts the activity window's status bar. One call adds the light-status-bar flag so its icons
 * draw dark; the other sets the bar color from a color resource. Each does nothing below the API
 * level it needs (23 for light mode, 21 for color).
 */
package com.zalleria.library.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 状态栏颜色与浅色模式（深色图标）。
 */
public class StatusBarUtil {

	/**
	 * 设置浅色模式，返回可用的方式：3 为 Android 6.0 及以上的系统方式，0 为不支持。
	 */
	public static int StatusBarLightMode(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			StatusBarLightMode(activity, 3);
			return 3;
		}
		return 0;
	}

	/**
	 * 按 type 设置浅色模式；只有 3（系统方式）在此实现。
	 */
	public static void StatusBarLightMode(Activity activity, int type) {
		if (type == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			// OR-ing keeps any system UI flags that are already set.
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	public static void setStatusBarColor(Activity activity, int colorId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.setStatusBarColor(activity.getResources().getColor(colorId));
		}
	}
}
