/*
 * Holds the response for an order during car pickup: code, message and a DataEntity with the order
 * state, vehicle details, position, photo paths, timing values and cost. Every data field is a
 * String, so the caller must parse numbers such as coordinates and spans. Any field the response
 * omits stays null.
 */
package com.dalribex.template.bean;

/**
 * 取车中的订单信息
 */
public class AutoUseCarAndChargingBean {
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
     * A reflection-based mapper matches these field names to JSON keys, so spellings such as
     * vehileModePic must stay as they are unless the mapper is given other names.
     */
    public static class DataEntity {
        private String orderState;
        private String vehicleId;
        private String speakType;
        private String vehicleMode;
        private String vehileModePic;
        private String plateNo;
        /**
         * lat and lng arrive as text, such as "31.23"; Double.parseDouble turns them into numbers
         * and throws on null or non-numeric text.
         */
        private String lat;
        private String lng;
        private String rentPosition;
        /**
         * Holds three parking picture paths; any of them is null when the response sends fewer.
         */
        private String parkingPic1;
        private String parkingPic2;
        private String parkingPic3;
        private String returnPic;
        private String returnImg1;
        private String returnImg2;
        private String orderTime;
        /**
         * The unpay and charging values are kept exactly as sent, and this class fixes no unit or
         * format for them.
         */
        private String unpayTimespan;
        private String remainingUnpayEndTime;
        private String chargingTime;
        private String chargingTimespan;
        private String remainingChargeEndTime;
        private String cost;

        public String getOrderState() {
            return orderState;
        }

        public String getVehicleId() {
            return vehicleId;
        }

        public String getSpeakType() {
            return speakType;
        }

        public String getVehicleMode() {
            return vehicleMode;
        }

        public String getVehileModePic() {
            return vehileModePic;
        }

        public String getPlateNo() {
            return plateNo;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getRentPosition() {
            return rentPosition;
        }

        public String getParkingPic1() {
            return parkingPic1;
        }

        public String getParkingPic2() {
            return parkingPic2;
        }

        public String getParkingPic3() {
            return parkingPic3;
        }

        public String getReturnPic() {
            return returnPic;
        }

        public String getReturnImg1() {
            return returnImg1;
        }

        public String getReturnImg2() {
            return returnImg2;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getUnpayTimespan() {
            return unpayTimespan;
        }

        public String getRemainingUnpayEndTime() {
            return remainingUnpayEndTime;
        }

        public String getChargingTime() {
            return chargingTime;
        }

        public String getChargingTimespan() {
            return chargingTimespan;
        }

        public String getRemainingChargeEndTime() {
            return remainingChargeEndTime;
        }

        public String getCost() {
            return cost;
        }
    }
}
