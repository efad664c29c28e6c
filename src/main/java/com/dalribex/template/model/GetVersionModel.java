/*
 * Request model for /version/channelClient. It forwards the loader callback, load type and request
 * code to the superclass, and it parses the reply text into a GetVersionBean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.GetVersionBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 获取版本信息
 */
public class GetVersionModel extends AbstractStrPostModel {

    public GetVersionModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/version/channelClient";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // getBean is inherited from AbstResponse. This override only chooses the target class.
            return getBean(result, gson, GetVersionBean.class);
        }

    }
}
