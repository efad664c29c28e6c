/*
 * Holds the first order step's outcome as only a code and a message; being Serializable, it can
 * pass through Java serialization.
 */
package com.dalribex.template.bean;

import java.io.Serializable;

/**
 * 选车下单第一步结果（interface/orderNew/createNewOrder）
 */
public class CreateNewOrderOneBean implements Serializable {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
