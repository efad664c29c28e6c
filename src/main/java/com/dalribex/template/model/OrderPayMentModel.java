/*
 * Request model for /consumption/doPayment, whose reply is parsed into OrderPayMentBean.
 * PayCompanyModel calls the neighbouring doPayment4Ent path, and both share that result bean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.OrderPayMentBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 订单支付
 */
public class OrderPayMentModel extends AbstractStrPostModel {

    public OrderPayMentModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/consumption/doPayment";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Both payment models and MemberPayModel depend on this same bean class.
            return getBean(result, gson, OrderPayMentBean.class);
        }

    }
}
