/*
 * Holds navigation targets for picking up a car: a name and address, two coordinate pairs prefixed
 * v and m, a source code, and a park area given by a centre and radius or by a list of points. The
 * area fields follow the layout of ParkLocationsEntity in GetCityCarInfoParBean, but parktype is
 * text here rather than an int.
 */
package com.dalribex.template.bean;

import java.util.List;

/**
 * 导航取车位置（车辆与网点）
 */
public class NavPositionBean {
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
        private String name;
        private String address;
        private String vlat;
        private String vlng;
        private String mlat;
        private String mlng;
        /**
         * msource is an int and reads 0 when never set.
         */
        private int msource;
        /**
         * Text here, so compare with "1".equals(parktype), not with ==.
         */
        private String parktype;
        private String latitude;
        private String longitude;
        private String radius;
        /**
         * Area corner points; a List keeps their order.
         */
        private List<ListBean> list;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getVlat() {
            return vlat;
        }

        public String getVlng() {
            return vlng;
        }

        public String getMlat() {
            return mlat;
        }

        public String getMlng() {
            return mlng;
        }

        public int getMsource() {
            return msource;
        }

        public String getParktype() {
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

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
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
