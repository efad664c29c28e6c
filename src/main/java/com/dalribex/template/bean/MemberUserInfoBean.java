/*
 * Holds the user's profile reply: contact details, an unread count, several status codes and two
 * money amounts. The codes mix types: deposit and company state are ints that read 0 when never
 * set, while the identity review state is text compared as a string.
 */
package com.dalribex.template.bean;

/**
 * 用户信息（/customer/findUser）
 */
public class MemberUserInfoBean {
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
        private String imgPath;
        private String mobile;
        // 未读消息数
        private String messsize;
        // 保证金：0 未交，1 已交，2 申请退还，3 退还中
        private int memberType;
        // 1 企业用户
        private int isCompany;
        // 身份认证：0 未认证，1 已认证，2 未通过，3 审核中
        private String identityApprove;
        // 保证金金额
        private String account;
        // 账户余额
        private String remainMoney;

        public String getImgPath() {
            return imgPath;
        }

        public String getMobile() {
            return mobile;
        }

        public String getMesssize() {
            return messsize;
        }

        /**
         * 0 is both "not paid" and the default for an unset int, so a missing field reads as
         * unpaid.
         */
        public int getMemberType() {
            return memberType;
        }

        public int getIsCompany() {
            return isCompany;
        }

        /**
         * Returns text such as "0" to "3"; compare with equals, because Integer.parseInt(null)
         * throws.
         */
        public String getIdentityApprove() {
            return identityApprove;
        }

        public String getAccount() {
            return account;
        }

        public String getRemainMoney() {
            return remainMoney;
        }
    }
}
