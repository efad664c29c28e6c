/*
 * Holds the cancel-order response: code, message and a DataEntity with the new order state and the
 * isCharge flag.
 */
package com.dalribex.template.bean;

/**
 * 取消订单结果（/order/orderCancel）
 */
public class CancelOrderBean {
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

    public static class DataEntity {
        private String orderState;
        // "1" 取消需付费
        private String isCharge;

        public String getOrderState() {
            return orderState;
        }

        /**
         * Compare as a string: only "1" means a charge, and null or any other value does not.
         */
        public String getIsCharge() {
            return isCharge;
        }
    }
}
