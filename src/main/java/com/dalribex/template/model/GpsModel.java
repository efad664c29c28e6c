/*
 * Request model for /city/gpsCity. The parser maps the reply into a GpsCityBean, which differs
 * from the CityBean that CityModel reads from /city/getAllCity.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.GpsCityBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 根据定位获取城市
 */
public class GpsModel extends AbstractStrPostModel {

    public GpsModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/city/gpsCity";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // The target class here is the only thing separating this parser's output from
            // CityModel's.
            return getBean(result, gson, GpsCityBean.class);
        }

    }
}
