/*
 * Request model for /vehicleUnLockInterface/memberUserAction. The constructor only forwards its
 * arguments, and the parser maps the reply text into a MemberActionBean through the inherited
 * getBean helper.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.MemberActionBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 用户当前用车状态
 */
public class MemberActionModel extends AbstractStrPostModel {

    public MemberActionModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/vehicleUnLockInterface/memberUserAction";
    }

    @Override
    public AbstResponse getParserInterface() {
        // Returns a fresh inner parser per call. No parser instance is shared between requests
        // from this model.
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            return getBean(result, gson, MemberActionBean.class);
        }

    }
}
