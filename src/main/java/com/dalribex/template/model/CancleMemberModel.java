/*
 * Request model for withdrawing a deposit refund request, built like the other
 * AbstractStrPostModel subclasses with a fixed path and a parser.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.StatusBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 撤销退还保证金的申请
 */
public class CancleMemberModel extends AbstractStrPostModel {

    public CancleMemberModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/customer/cancelRequestMember";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // The result is a StatusBean carrying a code and a message.
            return getBean(result, gson, StatusBean.class);
        }

    }
}
