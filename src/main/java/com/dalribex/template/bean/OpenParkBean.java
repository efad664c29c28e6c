/*
 * Holds nearby parking sites as a list of entries with id, coordinates, detailed location and
 * vehicle count. Entries are Serializable, so one site can be handed on whole.
 */
package com.dalribex.template.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 附近网点（/carRental/findParksByLnglat）
 */
public class OpenParkBean {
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

    public static class DataBean implements Serializable {
        private String id;
        /**
         * Coordinates as text, named parkLatitude and parkLongitude rather than latitude and
         * longitude as in the other beans.
         */
        private String parkLatitude;
        private String parkLongitude;
        private String detailLocation;
        // 可租车辆数
        private String vehicleNum;

        public String getId() {
            return id;
        }

        public String getParkLatitude() {
            return parkLatitude;
        }

        public String getParkLongitude() {
            return parkLongitude;
        }

        public String getDetailLocation() {
            return detailLocation;
        }

        /**
         * Count as text; parse it before comparing it with zero.
         */
        public String getVehicleNum() {
            return vehicleNum;
        }
    }
}
