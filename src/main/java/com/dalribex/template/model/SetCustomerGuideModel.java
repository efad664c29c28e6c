/*
 * Request model for /sysGuide/customerGuideList. The parser converts the reply into a
 * CustomerGuideBean through the inherited getBean helper and the Gson supplied by the caller.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.CustomerGuideBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 用户指南列表
 */
public class SetCustomerGuideModel extends AbstractStrPostModel {

    public SetCustomerGuideModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/sysGuide/customerGuideList";
    }

    @Override
    public AbstResponse getParserInterface() {
        // A new inner parser is built on each call, so no parser object is reused between requests
        // from this model.
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            return getBean(result, gson, CustomerGuideBean.class);
        }

    }
}
