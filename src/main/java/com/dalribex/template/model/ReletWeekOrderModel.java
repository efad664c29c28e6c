/*
 * Request model for /interface/weekorder/reletWeekOrder. The constructor passes its arguments to
 * the superclass unchanged, and the parser deserializes the reply into a ReletWeekOrderBean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.ReletWeekOrderBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 续租
 */
public class ReletWeekOrderModel extends AbstractStrPostModel {

    public ReletWeekOrderModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/interface/weekorder/reletWeekOrder";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Only this class literal fixes the parsed type. parserData still returns it as
            // Object.
            return getBean(result, gson, ReletWeekOrderBean.class);
        }

    }
}
