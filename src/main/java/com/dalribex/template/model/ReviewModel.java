/*
 * Request model for /order/orderReview whose reply is parsed into the shared StatusBean. Stored
 * reviews are read back by SetSelectOrderReviewModel from /order/selectOrderReview into a
 * different bean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.StatusBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 提交订单评价
 */
public class ReviewModel extends AbstractStrPostModel {

    public ReviewModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/order/orderReview";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Uses the same StatusBean as five other models in this package.
            return getBean(result, gson, StatusBean.class);
        }

    }
}
