/*
 * Request model for /customer/isCompanyCustomer. The three constructor arguments go straight to
 * the superclass, and the reply is deserialized into an IsCompanyBean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.IsCompanyBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 判断是否是企业用户
 */
public class IsCompanyModel extends AbstractStrPostModel {

    public IsCompanyModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/customer/isCompanyCustomer";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Only the class literal ties this parser to IsCompanyBean. The declared return type
            // stays Object.
            return getBean(result, gson, IsCompanyBean.class);
        }

    }
}
