/*
 * Generic response holding only a return code and a message string.
 */
package com.dalribex.template.bean;

/**
 * 只有返回码与提示的通用结果
 */
public class StatusBean {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
