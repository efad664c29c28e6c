/*
 * Holds the parsed response of the fee-breakdown order detail request as a code, a message and a
 * nested data object. Every class here has getters only and nothing in it writes the fields, so
 * each value is whatever the object was populated with. Fields that were never filled keep Java
 * defaults: null for strings and lists, 0 for numbers.
 */
package com.dalribex.template.bean;

import java.util.List;

/**
 * 订单详情（费用明细版，/order/getOrderDetail）
 */
public class OrderDetailNewBean {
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

    /**
     * Order payload: vehicle and branch text, three long time values, duration and mileage counts,
     * price and discount amounts, day and night rate settings, a minimum-consumption rule and an
     * insurance list.
     */
    public static class DataBean {
        private int orderstatus;
        private String modelname;
        private String platenumber;
        private String serialName;
        private String imgurl;
        private String rentBranch;
        private String rentPosition;
        private String returnBranch;
        private String returnPosition;
        /**
         * The three time values are plain longs with no unit enforced here, so the unit must be
         * agreed with whatever formats them.
         */
        private long createdate;
        private long chargingstartdate;
        private long returnvehicledate;
        private int ordertime;
        private int mileage;
        /**
         * Money amounts are doubles, so sums such as 0.1 + 0.2 can carry binary rounding error and
         * should be rounded before display.
         */
        private double orderprice;
        private double ordercostprice;
        private double ordertimeprice;
        private double minutemoney;
        private double mileagemoney;
        private double mileageCost;
        private double discountminmoney;
        private double discountmileagemoney;
        private String discountTime;
        /**
         * Unlike the other money-like values this one is an int, so it can only hold whole
         * numbers.
         */
        private int milesDiscountCost;
        /**
         * Stored as an int code rather than a boolean, so callers compare it with a number.
         */
        private int isevent;
        private double dayPrice;
        private double discountDayPrice;
        /**
         * The day and night mileage discounts are strings, not numbers, so they must be parsed
         * before any arithmetic.
         */
        private String dayMilesDiscount;
        private double nightPrice;
        private double discountNightPrice;
        private String nightMilesDiscount;
        // 夜间时段起止（整点）
        private int nightStartTime;
        private int nightEndTime;
        /**
         * The type is an int code while the amount in the next field is a double; the two are read
         * as a pair.
         */
        private int minConsumptionType;
        private double minConsumption;
        /**
         * Null when the response carries no insurance entries, so check for null before iterating
         * or calling size().
         */
        private List<Orderinsurance0Bean> orderinsurance_0;

        public int getOrderstatus() {
            return orderstatus;
        }

        public String getModelname() {
            return modelname;
        }

        public String getPlatenumber() {
            return platenumber;
        }

        public String getSerialName() {
            return serialName;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getRentBranch() {
            return rentBranch;
        }

        public String getRentPosition() {
            return rentPosition;
        }

        public String getReturnBranch() {
            return returnBranch;
        }

        public String getReturnPosition() {
            return returnPosition;
        }

        public long getCreatedate() {
            return createdate;
        }

        public long getChargingstartdate() {
            return chargingstartdate;
        }

        public long getReturnvehicledate() {
            return returnvehicledate;
        }

        public int getOrdertime() {
            return ordertime;
        }

        public int getMileage() {
            return mileage;
        }

        public double getOrderprice() {
            return orderprice;
        }

        public double getOrdercostprice() {
            return ordercostprice;
        }

        public double getOrdertimeprice() {
            return ordertimeprice;
        }

        public double getMinutemoney() {
            return minutemoney;
        }

        public double getMileagemoney() {
            return mileagemoney;
        }

        public double getMileageCost() {
            return mileageCost;
        }

        public double getDiscountminmoney() {
            return discountminmoney;
        }

        public double getDiscountmileagemoney() {
            return discountmileagemoney;
        }

        public String getDiscountTime() {
            return discountTime;
        }

        public int getMilesDiscountCost() {
            return milesDiscountCost;
        }

        public int getIsevent() {
            return isevent;
        }

        public double getDayPrice() {
            return dayPrice;
        }

        public double getDiscountDayPrice() {
            return discountDayPrice;
        }

        public String getDayMilesDiscount() {
            return dayMilesDiscount;
        }

        public double getNightPrice() {
            return nightPrice;
        }

        public double getDiscountNightPrice() {
            return discountNightPrice;
        }

        public String getNightMilesDiscount() {
            return nightMilesDiscount;
        }

        public int getNightStartTime() {
            return nightStartTime;
        }

        public int getNightEndTime() {
            return nightEndTime;
        }

        public int getMinConsumptionType() {
            return minConsumptionType;
        }

        public double getMinConsumption() {
            return minConsumption;
        }

        public List<Orderinsurance0Bean> getOrderinsurance_0() {
            return orderinsurance_0;
        }

        /**
         * One insurance line: a name, an amount as a double and a link string.
         */
        public static class Orderinsurance0Bean {
            private String insurancename;
            private double insurancemoney;
            private String insuranceUrl;

            public String getInsurancename() {
                return insurancename;
            }

            public double getInsurancemoney() {
                return insurancemoney;
            }

            public String getInsuranceUrl() {
                return insuranceUrl;
            }
        }
    }
}
