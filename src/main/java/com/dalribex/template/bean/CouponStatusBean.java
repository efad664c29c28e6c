/*
 * Holds the result of redeeming a coupon as a status code, a message and a text payload, all
 * read-only strings.
 */
package com.dalribex.template.bean;

/**
 * 兑换优惠券结果
 */
public class CouponStatusBean {
    private String code;
    private String message;
    private String data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
