/*
 * Payment model whose path comes from the EvrentalUrlHelper constant instead of a literal; the
 * base class receives the listener, the request data and the action code.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.OrderPayMentBean;
import com.dalribex.template.helper.EvrentalUrlHelper;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 交纳保证金：按支付方式（1 微信，4 支付宝）生成支付订单
 */
public class BondPayModel extends AbstractStrPostModel {

    public BondPayModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        // Shares the ActiveAccountApi constant, so a change there also moves this request.
        return EvrentalUrlHelper.ActiveAccountApi.ACTIVE_ACCOUNT_API;
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // The reply is parsed as OrderPayMentBean.
            return getBean(result, gson, OrderPayMentBean.class);
        }

    }
}
