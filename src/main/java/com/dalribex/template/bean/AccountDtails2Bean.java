/*
 * Holds the response for one bill detail: code and message plus a DataBean with the amount, type,
 * date, order id, payment mode and success flag. Nothing in the class assigns the fields, so they
 * are filled by reflection, as JSON mappers do.
 */
package com.dalribex.template.bean;

/**
 * 账单明细详情（/customer/billDetailContent）
 */
public class AccountDtails2Bean {
    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String payMoney;
        // 1 充值，2 消费，其他为充值赠送
        private int payType;
        private String payDate;
        private String orderId;
        // 0 余额，1 微信，2 银联，3 手工，4 支付宝，5 企业账户
        private int payMode;
        // 1 支付成功
        private int isSuccess;

        public String getPayMoney() {
            return payMoney;
        }

        /**
         * An absent payType reads as 0, which puts it in the 'other' group.
         */
        public int getPayType() {
            return payType;
        }

        public String getPayDate() {
            return payDate;
        }

        public String getOrderId() {
            return orderId;
        }

        public int getPayMode() {
            return payMode;
        }

        /**
         * An absent flag reads as 0, which means not successful.
         */
        public int getIsSuccess() {
            return isSuccess;
        }
    }
}
