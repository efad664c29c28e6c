/*
 * Stores integers app-wide in one private preferences file; init must run before any write, since
 * the preferences field starts as null.
 */
package com.zalleria.library.tools.sharedata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用级的共享数据（SharedPreferences "share_data"）。
 */
public class ShareData {

	private static SharedPreferences preferences;

	public static void init(Context context) {
		// The application context keeps no Activity alive through the static field.
		preferences = context.getApplicationContext().getSharedPreferences("share_data", Context.MODE_PRIVATE);
	}

	public static void setShareIntData(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}
}
