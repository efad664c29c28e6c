/*
 * Holds a response's return code and message as strings, with plain getters and setters.
 */
package com.zalleria.library.bean;

/**
 * 接口返回的返回码与提示信息。
 */
public class ResultBean {
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
