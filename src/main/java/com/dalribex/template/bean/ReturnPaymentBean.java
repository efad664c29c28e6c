/*
 * Response to a deposit-refund request, holding only a code and a message.
 */
package com.dalribex.template.bean;

/**
 * 申请退还保证金结果（/customer/requestCancelMember）
 */
public class ReturnPaymentBean {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
