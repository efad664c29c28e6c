/*
 * Holds the coupon-list response: code, message and a DataEntity with a page number and a list of
 * coupons. Every level implements Serializable, so the whole response or a single coupon can go
 * into Serializable extras. A List field serializes only if its concrete list does, as ArrayList
 * does. CouponListAdapter renders each ListEntity, choosing its panel by type and formatting
 * money, discount and topDiscountMoney.
 */
package com.dalribex.template.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券列表（/coupon/listV230）
 */
public class CouponListBean implements Serializable {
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

    public static class DataEntity implements Serializable {
        /**
         * The page number arrives as text and must be parsed before arithmetic.
         */
        private String pageNumber;
        private List<ListEntity> list;

        public String getPageNumber() {
            return pageNumber;
        }

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity implements Serializable {
            private String id;
            /**
             * As an int, an absent type reads as 0; CouponListAdapter treats 1 as a discount
             * coupon and every other value as a cash coupon.
             */
            private int type;
            private String couponType;
            private String historyType;
            private String money;
            /**
             * CouponListAdapter reads only the first two characters of this text, so "85" is shown
             * as 8.5.
             */
            private String discount;
            private String topDiscountMoney;
            private String endDate;
            /**
             * CouponListAdapter reads "0" as still valid and any other value, null included, as
             * expired.
             */
            private String expires;
            private String isUse;
            private String remark;
            private String returnvehicledate;
            private String rentParkPosition;

            public String getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public String getCouponType() {
                return couponType;
            }

            public String getHistoryType() {
                return historyType;
            }

            public String getMoney() {
                return money;
            }

            public String getDiscount() {
                return discount;
            }

            public String getTopDiscountMoney() {
                return topDiscountMoney;
            }

            public String getEndDate() {
                return endDate;
            }

            public String getExpires() {
                return expires;
            }

            public String getIsUse() {
                return isUse;
            }

            public String getRemark() {
                return remark;
            }

            public String getReturnvehicledate() {
                return returnvehicledate;
            }

            public String getRentParkPosition() {
                return rentParkPosition;
            }

            @Override
            public String toString() {
                // Covers only id, couponType, type, money, discount and endDate.
                return "ListEntity{id='" + id + "', couponType='" + couponType + "', type=" + type
                        + ", money='" + money + "', discount='" + discount + "', endDate='" + endDate + "'}";
            }
        }
    }
}
