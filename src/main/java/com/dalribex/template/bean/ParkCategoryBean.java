/*
 * Response holding only a return code and a message string; both stay null if absent.
 */
package com.dalribex.template.bean;

/**
 * 网点分类结果
 */
public class ParkCategoryBean {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
