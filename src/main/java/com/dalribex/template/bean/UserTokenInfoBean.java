/*
 * Identity-info response: a name, an ID number, two image path strings and an approval code.
 */
package com.dalribex.template.bean;

/**
 * 用户身份认证信息（/customer/identityMessage）。identityApprove：0 未认证，1 已认证，2 认证驳回，3 认证中；
 * 证件照片为相对路径，显示时加图片域名。
 */
public class UserTokenInfoBean {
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
     * All fields are strings, including the approval code, so compare them with equals.
     */
    public static class DataBean {
        private String name;
        private String idCardNo;
        private String idCardImg;
        private String driverLicenseImg;
        private String identityApprove;

        public String getName() {
            return name;
        }

        public String getIdCardNo() {
            return idCardNo;
        }

        public String getIdCardImg() {
            return idCardImg;
        }

        public String getDriverLicenseImg() {
            return driverLicenseImg;
        }

        public String getIdentityApprove() {
            return identityApprove;
        }
    }
}
