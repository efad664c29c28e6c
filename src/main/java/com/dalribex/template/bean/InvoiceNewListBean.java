/*
 * Holds invoiceable orders as nested lists: the payload has a list of groups, and each group has
 * its own list of orders. To reach every order, a reader loops over invoiceList and then over each
 * group's list. Each order carries month, model, plate and dates as text, and its cost as a
 * double.
 */
package com.dalribex.template.bean;

import java.util.List;

/**
 * 可开发票的订单，按月分组（/customerInvoice/invoiceQuery）
 */
public class InvoiceNewListBean {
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
        private List<InvoiceListBean> invoiceList;

        public List<InvoiceListBean> getInvoiceList() {
            return invoiceList;
        }

        /**
         * One group; this nested InvoiceListBean is a different type from the top-level
         * com.dalribex.template.bean.InvoiceListBean, so imports must name the right one.
         */
        public static class InvoiceListBean {
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            public static class ListBean {
                private String orderId;
                private String month;
                private String modelName;
                private String plateNumber;
                private String chargingStartDate;
                private String paymentDate;
                /**
                 * Cost as a double, so sums can show floating-point rounding; for example, 0.1 +
                 * 0.2 gives 0.30000000000000004.
                 */
                private double orderCost;

                public String getOrderId() {
                    return orderId;
                }

                public String getMonth() {
                    return month;
                }

                public String getModelName() {
                    return modelName;
                }

                public String getPlateNumber() {
                    return plateNumber;
                }

                public String getChargingStartDate() {
                    return chargingStartDate;
                }

                public String getPaymentDate() {
                    return paymentDate;
                }

                public double getOrderCost() {
                    return orderCost;
                }
            }
        }
    }
}
