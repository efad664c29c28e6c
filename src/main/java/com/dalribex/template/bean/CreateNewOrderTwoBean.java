/*
 * Holds the result of submitting an order: a code, a message, and a payload with the new order id
 * and the door commands for the car's Bluetooth box. Callers reach the commands through getData
 * and then getBluetoothCmd, and either step returns null if that part was never set.
 */
package com.dalribex.template.bean;

/**
 * 提交订单结果（/order/submitNewOrder）
 */
public class CreateNewOrderTwoBean {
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
        private String orderId;
        // 车载蓝牙盒子的名称与开关门指令
        private BluetoothCmdBean bluetoothCmd;

        public String getOrderId() {
            return orderId;
        }

        public BluetoothCmdBean getBluetoothCmd() {
            return bluetoothCmd;
        }

        /**
         * Plate number plus the open-door and close-door commands, each kept as text.
         */
        public static class BluetoothCmdBean {
            private String plateNumber;
            private String openDoor;
            private String closeDoor;

            public String getPlateNumber() {
                return plateNumber;
            }

            public String getOpenDoor() {
                return openDoor;
            }

            public String getCloseDoor() {
                return closeDoor;
            }
        }
    }
}
