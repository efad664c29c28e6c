/*
 * Binds one request model to the /city/getAllCity path. The constructor hands its three arguments
 * to the superclass unchanged, and the inner parser turns the raw reply text into a CityBean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.CityBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 开通城市列表
 */
public class CityModel extends AbstractStrPostModel {

    public CityModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/city/getAllCity";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Parsing goes through the inherited getBean helper with the Gson instance the caller
            // supplies, so this class only picks the target type.
            return getBean(result, gson, CityBean.class);
        }

    }
}
