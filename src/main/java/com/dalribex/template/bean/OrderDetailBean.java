/*
 * Holds one order's detail reply: status and vehicle, car position, pick-up site, key dates,
 * mileage, several price and discount values, and the minimum-spend rule. Nearly every value is
 * text, so dates and amounts need parsing before any arithmetic. The one exception is
 * milesDiscountCost, an int that reads 0 when never set.
 */
package com.dalribex.template.bean;

/**
 * 订单详情（/order/getOrderDetail）
 */
public class OrderDetailBean {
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
        private String id;
        private String orderstatus;
        private String speakType;
        private String vehicleid;
        private String modelname;
        private String platenumber;
        private String imgurl;
        /**
         * Car position as text; the pair is named carlat and carlon here rather than latitude and
         * longitude.
         */
        private String carlat;
        private String carlon;
        /**
         * Kept as a String in memory with the rest of the reply, so printing or dumping the whole
         * object also exposes it.
         */
        private String controlpassword;
        // 取车网点
        private String rentParkPosition;
        /**
         * Dates as text; this class doesn't fix their format, so parsers must match what the reply
         * sends.
         */
        private String createdate;
        private String chargingstartdate;
        private String returnvehicledate;
        private String ordertime;
        private String mileage;
        /**
         * Three separate price texts that this class never combines or relates.
         */
        private String ordercostprice;
        private String orderprice;
        private String enterpriseOrderprice;
        private String discountminmoney;
        private String discountmileagemoney;
        /**
         * The only int in this payload; adding it to the text discounts needs those parsed first,
         * because in Java "3.5" + 2 yields the string "3.52".
         */
        private int milesDiscountCost;
        /**
         * Event flag as text, spelled isevent here but isOpenEvent in the car list.
         */
        private String isevent;
        /**
         * Same minimum-spend pair as the car list entry, and again both are text.
         */
        private String minConsumptionType;
        private String minConsumption;

        public String getId() {
            return id;
        }

        public String getOrderstatus() {
            return orderstatus;
        }

        public String getSpeakType() {
            return speakType;
        }

        public String getVehicleid() {
            return vehicleid;
        }

        public String getModelname() {
            return modelname;
        }

        public String getPlatenumber() {
            return platenumber;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getCarlat() {
            return carlat;
        }

        public String getCarlon() {
            return carlon;
        }

        public String getControlpassword() {
            return controlpassword;
        }

        public String getRentParkPosition() {
            return rentParkPosition;
        }

        public String getCreatedate() {
            return createdate;
        }

        public String getChargingstartdate() {
            return chargingstartdate;
        }

        public String getReturnvehicledate() {
            return returnvehicledate;
        }

        public String getOrdertime() {
            return ordertime;
        }

        public String getMileage() {
            return mileage;
        }

        public String getOrdercostprice() {
            return ordercostprice;
        }

        public String getOrderprice() {
            return orderprice;
        }

        public String getEnterpriseOrderprice() {
            return enterpriseOrderprice;
        }

        public String getDiscountminmoney() {
            return discountminmoney;
        }

        public String getDiscountmileagemoney() {
            return discountmileagemoney;
        }

        public int getMilesDiscountCost() {
            return milesDiscountCost;
        }

        public String getIsevent() {
            return isevent;
        }

        public String getMinConsumptionType() {
            return minConsumptionType;
        }

        public String getMinConsumption() {
            return minConsumption;
        }
    }
}
