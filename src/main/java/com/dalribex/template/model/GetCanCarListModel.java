/*
 * Request model for /vehicle/canRentCarList2, whose reply is parsed into a GetCanCarListBean.
 * GetMapCarListModel targets the neighbouring /vehicle/canRentCars2 path with a different bean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.GetCanCarListBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 可租车辆列表
 */
public class GetCanCarListModel extends AbstractStrPostModel {

    public GetCanCarListModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/vehicle/canRentCarList2";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Delegates to the inherited getBean helper. The Gson passed in comes from the caller,
            // so any custom adapters must be configured there.
            return getBean(result, gson, GetCanCarListBean.class);
        }

    }
}
