package com.dalribex.template.bean;

/**
 * 账号密码登录结果（/customer/login）
 */
public class LoginedBean {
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
        // 用户id，UserData.saveUserInfo 保存
        private String id;
        private String mobile;
        private String gender;
        private String imgPath;
        // "1" 企业用户
        private String isCompany;
        // 身份认证：0 未认证，1 已认证，2 未通过，3 审核中
        private String identityApprove;
        // 保证金：0 未交，1 已交，2 申请退还，3 退还中
        private int memberType;

        public String getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getGender() {
            return gender;
        }

        public String getImgPath() {
            return imgPath;
        }

        public String getIsCompany() {
            return isCompany;
        }

        public String getIdentityApprove() {
            return identityApprove;
        }

        public int getMemberType() {
            return memberType;
        }
    }
}
