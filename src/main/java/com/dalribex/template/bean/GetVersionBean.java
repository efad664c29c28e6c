/*
 * Holds the version and system settings reply: update details, hotline, cancel quota and several
 * configuration values. Only some payload fields have getters; the rest are read by key from the
 * stored json, so renaming any of those fields changes the key it is stored under.
 */
package com.dalribex.template.bean;

/**
 * 版本与系统配置（/version/channelClient），整个对象以 json 存入 UserData
 */
public class GetVersionBean {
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
         * Version code as text; comparing it with the installed version needs a numeric parse,
         * since "10" sorts before "9" as text.
         */
        private String versionCode;
        private String versionName;
        // "1" 强制更新
        private String isForced;
        // 更新说明
        private String instruction;
        // 安装包下载地址，DownLoadDialog 下载用
        private String downloadUrl;
        private String customerHotline;
        // 可取消订单次数
        private String cancelOrderCount;
        // 以下由 UserData.getVersionInfoMsg(key) 按键名读取
        private String deposit;
        private String cancelDepositDays;
        private String billAmount;
        private String aboutUs;
        private String customerProtocol;
        private String rechargeProtocol;

        public String getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getIsForced() {
            return isForced;
        }

        public String getInstruction() {
            return instruction;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getCustomerHotline() {
            return customerHotline;
        }

        public String getCancelOrderCount() {
            return cancelOrderCount;
        }
    }
}
