/*
 * Reads the app's version and channel from the package manager, reads the device's ANDROID_ID, and
 * hides the soft keyboard. When the data is absent, lookups fall back to fixed values: 0 for the
 * version code, an empty string for the version name and device id, and "official" for the
 * channel.
 */
package com.zalleria.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 设备与应用信息。
 */
public class DeviceUtils {

	private static PackageInfo getPackageInfo(Context context) {
		// A null context and an unknown package both yield null, which the callers map to their
		// defaults.
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getCurrentAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getCurrentAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * 渠道：清单 meta-data "UMENG_CHANNEL"，没有时为 "official"。
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				// String.valueOf keeps non-string meta-data, such as a number, usable as the
				// channel.
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "official";
	}

	/**
	 * 设备标识（系统不再向应用提供IMEI，用 ANDROID_ID 代替）。
	 */
	public static String getPhoneIMEI(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		// Does nothing when no view has focus, since the window token comes from the focused view.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
