/*
 * Request model for /vehicle/canRentCars2, paired with a parser that yields a GetMapCarListBean.
 * It differs from GetCanCarListModel only in its path and bean type.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.GetMapCarListBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 地图上的可租车辆与网点
 */
public class GetMapCarListModel extends AbstractStrPostModel {

    public GetMapCarListModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/vehicle/canRentCars2";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // The Gson instance is supplied by whoever calls parserData. Nothing in this class
            // configures it, so any type adapters must already be registered.
            return getBean(result, gson, GetMapCarListBean.class);
        }

    }
}
