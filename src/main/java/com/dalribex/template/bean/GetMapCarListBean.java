/*
 * Holds what the map shows: a payload with two lists, single rentable cars as points and parking
 * sites with a count of rentable cars. Both kinds carry coordinates as text and use int fields for
 * type and flag values, which read 0 when never set.
 */
package com.dalribex.template.bean;

import java.util.List;

/**
 * 地图上的可租车辆与网点（/vehicle/canRentCars2）
 */
public class GetMapCarListBean {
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
        private List<ListBean> list;
        private List<ParkingListBean> parkingList;

        public List<ListBean> getList() {
            return list;
        }

        public List<ParkingListBean> getParkingList() {
            return parkingList;
        }

        /**
         * A car marker. Here isOpenEvent is an int, while the car list in GetCanCarListBean keeps
         * the same flag as text, so the two can't be compared directly.
         */
        public static class ListBean {
            private String id;
            private String latitude;
            private String longitude;
            // 非 0 为活动车辆
            private int isOpenEvent;

            public String getId() {
                return id;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public int getIsOpenEvent() {
                return isOpenEvent;
            }
        }

        public static class ParkingListBean {
            private String id;
            private String latitude;
            private String longitude;
            // 网点可租车辆数
            private int rentCount;
            /**
             * Area shape code, an int like ParkLocationsEntity.parktype in GetCityCarInfoParBean;
             * it reads 0 when never set.
             */
            private int parktype;

            public String getId() {
                return id;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public int getRentCount() {
                return rentCount;
            }

            public int getParktype() {
                return parktype;
            }
        }
    }
}
