/*
 * Request model for /order/getOrderDetail, the same path OrderDetailModel calls. Here the reply is
 * parsed into OrderDetailNewBean instead of OrderDetailBean, so the two models read one reply two
 * ways.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.OrderDetailNewBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 订单详情（费用明细）
 */
public class SetOrderDetailNewModel extends AbstractStrPostModel {

    public SetOrderDetailNewModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/order/getOrderDetail";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // This class literal is all that separates the result from OrderDetailModel's.
            return getBean(result, gson, OrderDetailNewBean.class);
        }

    }
}
