/*
 * Request model for /customer/requestCancelMember. The parser maps the reply text into a
 * ReturnPaymentBean using the inherited getBean helper and the caller's Gson.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.ReturnPaymentBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 申请退还保证金
 */
public class ReturnPaymentModel extends AbstractStrPostModel {

    public ReturnPaymentModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/customer/requestCancelMember";
    }

    @Override
    public AbstResponse getParserInterface() {
        // Returns a new parser each time. Being a non-static inner class, it holds a reference to
        // this model.
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            return getBean(result, gson, ReturnPaymentBean.class);
        }

    }
}
