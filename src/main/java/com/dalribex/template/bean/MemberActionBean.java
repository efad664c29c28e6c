/*
 * Holds the user's current vehicle-use state as a single int code; data reads 0 if the field was
 * never set.
 */
package com.dalribex.template.bean;

/**
 * 用户当前用车状态（/vehicleUnLockInterface/memberUserAction）
 */
public class MemberActionBean {
    private String code;
    private String message;
    private int data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getData() {
        return data;
    }
}
