/*
 * Holds the result of a payment request. One flat data object carries fields for several payment
 * channels at once, so callers read only the fields that belong to the chosen channel. Every field
 * is a string, including amount and timestamp, so they are passed on as text.
 */
package com.dalribex.template.bean;

/**
 * 支付下单结果：微信支付参数、支付宝订单串（sign）、银联流水号（tn）
 */
public class OrderPayMentBean {
    private String code;
    private String message;
    private DataEntity data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Flat union of channel fields; fields that belong to other channels stay null.
     */
    public static class DataEntity {
        private String appid;
        private String amount;
        private String noncestr;
        private String orderId;
        private String orderSn;
        private String partnerid;
        private String prepayid;
        private String sign;
        private String timestamp;
        /**
         * Named wx_package because package is a reserved word in Java and cannot be used as a
         * field name.
         */
        private String wx_package;
        private String tn;

        public String getAppid() {
            return appid;
        }

        public String getAmount() {
            return amount;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOrderSn() {
            return orderSn;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getSign() {
            return sign;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getWx_package() {
            return wx_package;
        }

        public String getTn() {
            return tn;
        }
    }
}
