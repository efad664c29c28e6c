/*
 * Treats null, whitespace-only and any-case "null" as empty; " null " with spaces is not.
 */
package com.zalleria.library.utils;

/**
 * 字符串工具。
 */
public class StringUtils {

	/**
	 * null、空串和 "null" 都算空。
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str);
	}
}
