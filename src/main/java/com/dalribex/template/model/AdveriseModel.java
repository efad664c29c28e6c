/*
 * Names the advertisement list path and parses the reply, leaving sending and delivery to
 * AbstractStrPostModel.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.AdveriseBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 广告列表
 */
public class AdveriseModel extends AbstractStrPostModel {

    public AdveriseModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/advertisement/advertisementList";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // The reply is read as AdveriseBean through getBean.
            return getBean(result, gson, AdveriseBean.class);
        }

    }
}
