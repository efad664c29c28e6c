/*
 * Serializes objects to JSON through one shared Gson instance.
 */
package com.zalleria.library.utils;

import com.google.gson.Gson;

/**
 * Gson 工具。
 */
public class GsonUtil {

	private static final Gson gson = new Gson();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}
}
