/*
 * Request model for /order/selectOrderReview. The parser maps the reply into a
 * SelectOrderReviewBean, while the write side, ReviewModel at /order/orderReview, gets back only a
 * StatusBean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.SelectOrderReviewBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 查询订单评价
 */
public class SetSelectOrderReviewModel extends AbstractStrPostModel {

    public SetSelectOrderReviewModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/order/selectOrderReview";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Delegates to the inherited getBean helper. The Gson instance comes from the caller
            // of parserData.
            return getBean(result, gson, SelectOrderReviewBean.class);
        }

    }
}
