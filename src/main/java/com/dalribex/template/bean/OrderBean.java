/*
 * Holds the order list reply: a payload with a list of orders, each with id, status, reservation
 * marker, model, plate, image and cost, all as text. ListEntity also declares the nested fee-line
 * type PriceLogEntity, which has a type code, a label, a unit price and an amount.
 */
package com.dalribex.template.bean;

import java.util.List;

/**
 * 订单列表（/order/getOrderList）
 */
public class OrderBean {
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
        private List<ListEntity> list;

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity {
            private String id;
            /**
             * Status as text; compare with equals, since == on Strings checks identity, not
             * content.
             */
            private String orderstatus;
            private String reserveOrder;
            private String modelname;
            private String plateNumber;
            private String imgurl;
            /**
             * Cost as text here, while the invoice order list holds orderCost as a double.
             */
            private String ordercost;

            public String getId() {
                return id;
            }

            public String getOrderstatus() {
                return orderstatus;
            }

            public String getReserveOrder() {
                return reserveOrder;
            }

            public String getModelname() {
                return modelname;
            }

            public String getPlateNumber() {
                return plateNumber;
            }

            public String getImgurl() {
                return imgurl;
            }

            public String getOrdercost() {
                return ordercost;
            }

            /**
             * 费用明细项
             */
            public static class PriceLogEntity {
                private String type;
                /**
                 * Display label paired with the type code above.
                 */
                private String typeText;
                private String price;
                private String money;

                public String getType() {
                    return type;
                }

                public String getTypeText() {
                    return typeText;
                }

                public String getPrice() {
                    return price;
                }

                public String getMoney() {
                    return money;
                }
            }
        }
    }
}
