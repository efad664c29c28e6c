/*
 * Request model for /customer/findUser. The parser turns the reply into a MemberUserInfoBean, and
 * the constructor passes the loader callback, load type and request code to the superclass
 * untouched.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.MemberUserInfoBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 查找用户信息
 */
public class MemberManagermentModel extends AbstractStrPostModel {

    public MemberManagermentModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/customer/findUser";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // getBean receives the caller's Gson, so this class neither creates nor configures a
            // Gson instance.
            return getBean(result, gson, MemberUserInfoBean.class);
        }

    }
}
