/*
 * Holds the car-control response: code, message and one orderFinish value, kept as text and null
 * when the response omits it.
 */
package com.dalribex.template.bean;

/**
 * 控车结果
 */
public class ControlOrderCarBean {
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
        private String orderFinish;

        public String getOrderFinish() {
            return orderFinish;
        }
    }
}
