/*
 * Request model for /carRental/openPark. It parses the reply into OpenParkBean, the bean
 * GetRecomondCarListModel also produces from /carRental/findParksByLnglat.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.OpenParkBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 城市内开放的网点
 */
public class OpenParkModel extends AbstractStrPostModel {

    public OpenParkModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/carRental/openPark";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Because the bean is shared, a field added for one endpoint shows up, possibly unset,
            // when the other endpoint's reply is parsed.
            return getBean(result, gson, OpenParkBean.class);
        }

    }
}
