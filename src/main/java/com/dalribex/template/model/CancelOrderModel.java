/*
 * Binds the /order/orderCancel path to a parser that yields a CancelOrderBean. The constructor
 * passes its three arguments straight to AbstractStrPostModel.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.CancelOrderBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 取消订单
 */
public class CancelOrderModel extends AbstractStrPostModel {
    public CancelOrderModel(InterfaceLoadData load, Object loadType,
                            int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/order/orderCancel";
    }

    @Override
    public AbstResponse getParserInterface() {
        // Returns a fresh MyResponse on each call. It turns the result string into a
        // CancelOrderBean through the inherited getBean.
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            return getBean(result, gson, CancelOrderBean.class);


        }

    }
}
