/*
 * Maps each network error type name to its user-facing message.
 */
package com.zalleria.library.enums;

/**
 * 网络错误类型对应的提示语。
 */
public enum ErrorTips {
	AuthFailureError("身份验证失败，请重新登录"),
	NetworkError("网络连接失败，请检查网络"),
	ParseError("数据解析失败"),
	ServerError("服务器繁忙，请稍候再试"),
	TimeoutError("网络连接超时，请稍候再试");

	private final String msg;

	ErrorTips(String msg) {
		this.msg = msg;
	}

	/**
	 * 按错误类型名取提示语，未知类型返回 null。
	 */
	public static String getNetErrMsg(String error) {
		// Matches by exact, case-sensitive constant name; a null or unknown name falls through to
		// null.
		for (ErrorTips tips : values()) {
			if (tips.name().equals(error)) {
				return tips.msg;
			}
		}
		return null;
	}
}
