/*
 * Holds a city's parking and return areas. Each area is either a circle, given by a centre and a
 * radius, or a polygon, given by a list of corner points. The int parktype tells the reader which
 * shape to build.
 */
package com.dalribex.template.bean;

import java.util.List;

/**
 * 城市内的停车/还车区域（/carRental/findParkinglot2）
 */
public class GetCityCarInfoParBean {
    private String code;
    private String message;
    private List<ParkLocationsEntity> parkLocations;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<ParkLocationsEntity> getParkLocations() {
        return parkLocations;
    }

    public static class ParkLocationsEntity {
        // 1 圆形区域（radius），2、3 多边形区域（carRangelist）
        private int parktype;
        private String latitude;
        private String longitude;
        /**
         * Radius as text, read only for type 1 areas.
         */
        private String radius;
        /**
         * Corner points for types 2 and 3; a List keeps element order, which matters when the
         * points are joined into an outline.
         */
        private List<CarRangelistEntity> carRangelist;

        public int getParktype() {
            return parktype;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getRadius() {
            return radius;
        }

        public List<CarRangelistEntity> getCarRangelist() {
            return carRangelist;
        }

        public static class CarRangelistEntity {
            private String latitude;
            private String longitude;

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }
        }
    }
}
