/*
 * Records one Bluetooth door operation and offers setters only; nothing in the class reads the
 * values back, so they leave only when the whole object is serialized for upload.
 */
package com.dalribex.template.bean;

/**
 * 蓝牙开关门操作记录，以 json 列表上传
 */
public class OpBleLogsBean {
    private String operateType;
    private String operateResult;
    private String message;
    private String operateDate;

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public void setOperateResult(String operateResult) {
        this.operateResult = operateResult;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOperateDate(String operateDate) {
        this.operateDate = operateDate;
    }
}
