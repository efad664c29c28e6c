/*
 * Holds nearby return areas as a list, each with name, position, coordinates, distance, an inside
 * flag and three picture slots.
 */
package com.dalribex.template.bean;

import java.util.List;

/**
 * 附近还车区域（/carRental/navReturnPosition）
 */
public class GetReturnCarInfoParBean {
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

    public static class DataBean {
        private String id;
        private String name;
        private String position;
        private String latitude;
        private String longitude;
        /**
         * A double, unlike the text coordinates beside it, so it can be sorted or compared without
         * parsing; it reads 0.0 when never set.
         */
        private double distance;
        // 接口字段 isInside
        private boolean isInside;
        /**
         * Three fixed picture slots; any slot that was never set stays null.
         */
        private String pic1;
        private String pic2;
        private String pic3;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPosition() {
            return position;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public double getDistance() {
            return distance;
        }

        /**
         * Returns false when the flag was never set, the default for a boolean field.
         */
        public boolean isIsInside() {
            return isInside;
        }

        public String getPic1() {
            return pic1;
        }

        public String getPic2() {
            return pic2;
        }

        public String getPic3() {
            return pic3;
        }
    }
}
