/*
 * Holds the deposit query reply as just a code and a message, with no payload.
 */
package com.dalribex.template.bean;

/**
 * 押金查询结果（/customer/getDeposit）
 */
public class GetPayValueBean {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
