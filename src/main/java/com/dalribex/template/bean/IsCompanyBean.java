/*
 * Holds whether the user is a company customer, as a text flag, and the company name, within the
 * usual code and message reply.
 */
package com.dalribex.template.bean;

/**
 * 是否企业用户（/customer/isCompanyCustomer）
 */
public class IsCompanyBean {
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
        /**
         * Flag kept as text, while MemberUserInfoBean holds isCompany as an int.
         */
        private String isCompanyCustomer;
        private String companyName;

        public String getIsCompanyCustomer() {
            return isCompanyCustomer;
        }

        public String getCompanyName() {
            return companyName;
        }
    }
}
