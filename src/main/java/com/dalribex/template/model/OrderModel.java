/*
 * Request model for /order/getOrderList. The constructor forwards its three arguments unchanged,
 * and the parser converts the reply text into an OrderBean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.OrderBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 订单列表
 */
public class OrderModel extends AbstractStrPostModel {

    public OrderModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/order/getOrderList";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Delegates to the inherited getBean helper using the caller-provided Gson.
            return getBean(result, gson, OrderBean.class);
        }

    }
}
