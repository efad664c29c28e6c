/*
 * Holds invoice records as a list, each with amount, content, open state, title and mailing
 * details. Only the record type implements Serializable, so a single record can be handed on
 * whole, while the outer reply and payload types can't.
 */
package com.dalribex.template.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 开票记录
 */
public class InvoiceListBean {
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

        /**
         * Serializable record; every field is a String, which is Serializable too, so writing an
         * entry keeps working as long as new fields are Serializable as well.
         */
        public static class ListEntity implements Serializable {
            private String money;
            private String invioceContent;
            private String isopen;
            // 发票抬头
            private String inname;
            private String contacts;
            private String mobile;
            private String address;
            /**
             * Contact and mailing fields; each stays null if never set.
             */
            private String postalCode;

            public String getMoney() {
                return money;
            }

            public String getInvioceContent() {
                return invioceContent;
            }

            public String getIsopen() {
                return isopen;
            }

            public String getInname() {
                return inname;
            }

            public String getContacts() {
                return contacts;
            }

            public String getMobile() {
                return mobile;
            }

            public String getAddress() {
                return address;
            }

            public String getPostalCode() {
                return postalCode;
            }
        }
    }
}
