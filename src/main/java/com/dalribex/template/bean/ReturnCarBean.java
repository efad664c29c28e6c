/*
 * Return-location response: a list of parking points, each with names, text, a boolean and a
 * coordinate pair.
 */
package com.dalribex.template.bean;

import java.util.List;

/**
 * 还车网点（/carRental/navReturnPosition）
 */
public class ReturnCarBean {
    private String code;
    private String message;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One return point; vlng and vlat are doubles that default to 0.0 when absent.
     */
    public static class DataBean {
        private String parkinglotId;
        private String name;
        // 接口字段 isInside
        private boolean isInside;
        private String business;
        private String branchMessage;
        private double vlng;
        private double vlat;

        public String getParkinglotId() {
            return parkinglotId;
        }

        public String getName() {
            return name;
        }

        /**
         * The getter is named isInside() instead of getIsInside(), following the usual Java
         * pattern for boolean properties.
         */
        public boolean isInside() {
            return isInside;
        }

        public String getBusiness() {
            return business;
        }

        public String getBranchMessage() {
            return branchMessage;
        }

        public double getVlng() {
            return vlng;
        }

        public double getVlat() {
            return vlat;
        }
    }
}
