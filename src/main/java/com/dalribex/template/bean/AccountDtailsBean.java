/*
 * Holds the account-detail list response: code, message and a DataBean whose list has one ListBean
 * per entry, with id, amount, pay type and date. The fields have no setters and are filled by
 * reflection during parsing.
 */
package com.dalribex.template.bean;

import java.util.List;

/**
 * 账户明细列表（/customer/billDetail）
 */
public class AccountDtailsBean {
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

        /**
         * A list absent from the data leaves this null, so check it before iterating.
         */
        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String id;
            private String payMoney;
            // 1 充值，2 消费，其他为充值赠送
            private int payType;
            private String payDate;

            public String getId() {
                return id;
            }

            public String getPayMoney() {
                return payMoney;
            }

            /**
             * An absent payType reads as 0, which falls in the 'other' group.
             */
            public int getPayType() {
                return payType;
            }

            public String getPayDate() {
                return payDate;
            }
        }
    }
}
