/*
 * Models the rentable-car list reply: a code, a message, and a payload with a may-order flag and
 * the list of cars. Each car entry carries its location, pictures, time, mileage, day and night
 * pricing, minimum-spend rules, and two option lists typed as ServiceEnty. Car entries and
 * ServiceEnty are Serializable, so a chosen car can be handed on whole, but the walking route is
 * transient and is left out of that serialized form. Nearly every value is a String, so readers
 * must parse numbers and compare flags as text.
 */
package com.dalribex.template.bean;

import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.io.Serializable;
import java.util.List;

/**
 * 可租车辆列表（/vehicle/canRentCarList2）
 */
public class GetCanCarListBean {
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
     * Payload of the reply; list is a plain reference that stays null unless filled, so check it
     * before iterating.
     */
    public static class DataBean {
        // 当前用户能否下单
        private String isCanOrder;
        private List<ListBean> list;

        public String getIsCanOrder() {
            return isCanOrder;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One car offer. It implements Serializable, so the entry and its nested ServiceEnty lists
         * can be written by Java serialization; every non-transient field added here must also be
         * Serializable, or writing the entry fails.
         */
        public static class ListBean implements Serializable {
            private String id;
            private String carNum;
            private String categoryName;
            private String categoryImg;
            // 续航里程
            private String carLife;
            private String carColor;
            /**
             * Coordinates arrive as text and need converting to numbers before any map use.
             */
            private String latitude;
            private String longitude;
            private String carAddress;
            private String branchPosition;
            private String branchAddress;
            private String returnImg1;
            private String returnImg2;
            private String vehiclePositionImgUrl;
            /**
             * Exactly three picture slots; a slot that was never set stays null.
             */
            private String pic1;
            private String pic2;
            private String pic3;
            /**
             * Prices are text, not numbers, so sorting or comparing them needs parsing first; a
             * plain string compare puts "10" before "9".
             */
            private String price;
            private String minutePrice;
            private String kmsPrice;
            // "1" 参加活动
            private String isOpenEvent;
            private String eventName;
            private String discountMinutePrice;
            private String discountKmsPrice;
            private String dayRentPrice;
            private String nightRentPrice;
            private String fullDayMoney;
            private String nightMoney;
            // 夜间时段起止（整点）
            private String nightStratTime;
            /**
             * A window such as "22" to "6" wraps past midnight, so an hour test must split it into
             * two ranges, hour >= 22 or hour < 6, rather than one start-to-end check.
             */
            private String nightEndTime;
            private String dayMilesDiscount;
            private String nightMilesDiscount;
            /**
             * Minimum-spend rule as a type plus an amount, both text, which are meant to be read
             * together.
             */
            private String minConsumptionType;
            private String minConsumption;
            private String nondeductiblePrice;
            private String driverInsurancePrice;
            /**
             * Both lists share the ServiceEnty shape; either stays null unless set, so guard
             * before looping.
             */
            private List<ServiceEnty> insuranceList;
            private List<ServiceEnty> serviceList;
            // 步行路线，本地算出，不随接口返回
            private transient WalkingRouteResult walkDistance;

            public String getId() {
                return id;
            }

            public String getCarNum() {
                return carNum;
            }

            public String getCategoryName() {
                return categoryName;
            }

            public String getCategoryImg() {
                return categoryImg;
            }

            public String getCarLife() {
                return carLife;
            }

            public String getCarColor() {
                return carColor;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public String getCarAddress() {
                return carAddress;
            }

            public String getBranchPosition() {
                return branchPosition;
            }

            public String getBranchAddress() {
                return branchAddress;
            }

            public String getReturnImg1() {
                return returnImg1;
            }

            public String getReturnImg2() {
                return returnImg2;
            }

            public String getVehiclePositionImgUrl() {
                return vehiclePositionImgUrl;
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

            public String getPrice() {
                return price;
            }

            public String getMinutePrice() {
                return minutePrice;
            }

            public String getKmsPrice() {
                return kmsPrice;
            }

            /**
             * Returns the raw flag text; compare it with "1".equals(...), because == on Strings
             * tests identity, not content.
             */
            public String getIsOpenEvent() {
                return isOpenEvent;
            }

            public String getEventName() {
                return eventName;
            }

            public String getDiscountMinutePrice() {
                return discountMinutePrice;
            }

            public String getDiscountKmsPrice() {
                return discountKmsPrice;
            }

            public String getDayRentPrice() {
                return dayRentPrice;
            }

            public String getNightRentPrice() {
                return nightRentPrice;
            }

            public String getFullDayMoney() {
                return fullDayMoney;
            }

            public String getNightMoney() {
                return nightMoney;
            }

            public String getNightStratTime() {
                return nightStratTime;
            }

            public String getNightEndTime() {
                return nightEndTime;
            }

            public String getDayMilesDiscount() {
                return dayMilesDiscount;
            }

            public String getNightMilesDiscount() {
                return nightMilesDiscount;
            }

            public String getMinConsumptionType() {
                return minConsumptionType;
            }

            public String getMinConsumption() {
                return minConsumption;
            }

            public String getNondeductiblePrice() {
                return nondeductiblePrice;
            }

            public String getDriverInsurancePrice() {
                return driverInsurancePrice;
            }

            public List<ServiceEnty> getInsuranceList() {
                return insuranceList;
            }

            public List<ServiceEnty> getServiceList() {
                return serviceList;
            }

            /**
             * Returns the route attached to this entry, or null if none was attached; after Java
             * deserialization it is null, because the field is transient.
             */
            public WalkingRouteResult getWalkDistance() {
                return walkDistance;
            }
        }
    }

    /**
     * 保险 / 增值服务项
     */
    public static class ServiceEnty implements Serializable {
        private String id;
        private String insuranceName;
        /**
         * Charge as text; how often it applies depends on chargingMode below.
         */
        private String insuranceMoney;
        // "0" 按24小时计费，"1" 按单计费
        private String chargingMode;
        // 为空或 "0" 时不显示说明图标
        private String isShowInApp;
        /**
         * Link for the explanation icon, relevant only when isShowInApp is neither empty nor "0".
         */
        private String insuranceUrl;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getInsuranceName() {
            return insuranceName;
        }

        public void setInsuranceName(String insuranceName) {
            this.insuranceName = insuranceName;
        }

        public String getInsuranceMoney() {
            return insuranceMoney;
        }

        public String getChargingMode() {
            return chargingMode;
        }

        /**
         * Returns the raw flag; null, "" and "0" all mean no icon, so a check must cover all
         * three.
         */
        public String getIsShowInApp() {
            return isShowInApp;
        }

        public String getInsuranceUrl() {
            return insuranceUrl;
        }
    }
}
