/*
 * Price-breakdown response whose data is a list of entries reused from OrderBean's nested
 * price-log type, so both responses share one element shape.
 */
package com.dalribex.template.bean;

import java.util.List;

/**
 * 订单费用明细（/order/getPriceDetail）
 */
public class PriceDetailBean {
    private String code;
    private String message;
    /**
     * Null when the response carries no data; an empty list means no entries.
     */
    private List<OrderBean.DataEntity.ListEntity.PriceLogEntity> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<OrderBean.DataEntity.ListEntity.PriceLogEntity> getData() {
        return data;
    }
}
