/*
 * Upload response whose data carries the stored file's relative path string.
 */
package com.dalribex.template.bean;

/**
 * 图片上传结果（/upload），relativePath 为服务器上的相对路径
 */
public class UploaderImageBean {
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

    /**
     * Null data or a null path means there is no path to use.
     */
    public static class DataEntity {
        private String relativePath;

        public String getRelativePath() {
            return relativePath;
        }
    }
}
