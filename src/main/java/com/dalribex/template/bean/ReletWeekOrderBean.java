/*
 * Renewal response whose data object carries only an order id string; both data and the id can be
 * null.
 */
package com.dalribex.template.bean;

/**
 * 续租结果（/interface/weekorder/reletWeekOrder）
 */
public class ReletWeekOrderBean {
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
        private String orderId;

        public String getOrderId() {
            return orderId;
        }
    }
}
