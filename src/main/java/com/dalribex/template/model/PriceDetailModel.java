/*
 * Request model for /order/getPriceDetail. The parser converts the reply into a PriceDetailBean
 * through the inherited getBean helper and the Gson the caller supplies.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.PriceDetailBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 订单费用明细
 */
public class PriceDetailModel extends AbstractStrPostModel {

    public PriceDetailModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/order/getPriceDetail";
    }

    @Override
    public AbstResponse getParserInterface() {
        // Each call yields a new inner parser tied to this model instance.
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            return getBean(result, gson, PriceDetailBean.class);
        }

    }
}
