/*
 * Request model for /carRental/findParkinglot2. The constructor forwards its arguments unchanged,
 * and the parser deserializes the reply into a GetCityCarInfoParBean through the inherited getBean
 * helper.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.GetCityCarInfoParBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 城市内的停车/还车区域
 */
public class GetCityCarInfoModel extends AbstractStrPostModel {

    public GetCityCarInfoModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/carRental/findParkinglot2";
    }

    @Override
    public AbstResponse getParserInterface() {
        // A new inner parser is returned on each call. Being non-static, it can reach the
        // enclosing model's members.
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            return getBean(result, gson, GetCityCarInfoParBean.class);
        }

    }
}
