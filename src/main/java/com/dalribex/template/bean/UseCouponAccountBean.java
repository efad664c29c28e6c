/*
 * Response whose data is a single string holding the payable amount; parse it before doing
 * arithmetic.
 */
package com.dalribex.template.bean;

/**
 * 取消使用优惠券后的应付金额（/order/anountRemoveCoupon）
 */
public class UseCouponAccountBean {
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
