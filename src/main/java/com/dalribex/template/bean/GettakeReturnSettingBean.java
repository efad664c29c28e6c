/*
 * Holds two photo-requirement flags, one for taking the car and one for returning it, inside the
 * usual code and message reply.
 */
package com.dalribex.template.bean;

/**
 * 取还车是否需要拍照（/sysSetting/gettakeReturnSetting）
 */
public class GettakeReturnSettingBean {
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
        // "1" 取车需拍照
        private String iftakeImg;
        // "1" 还车需拍照
        private String ifreturnImg;

        /**
         * Only "1" marks photos as required; writing "1".equals(...) also handles a null flag
         * without throwing.
         */
        public String getIftakeImg() {
            return iftakeImg;
        }

        public String getIfreturnImg() {
            return ifreturnImg;
        }
    }
}
