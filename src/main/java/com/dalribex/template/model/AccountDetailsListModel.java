/*
 * Supplies the account details path and a parser to AbstractStrPostModel, which gets the listener,
 * request data and action code from the constructor.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.AccountDtailsBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 账户明细列表，按 pageIndex 分页
 */
public class AccountDetailsListModel extends AbstractStrPostModel {

    public AccountDetailsListModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/customer/billDetail";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // getBean maps the reply text onto AccountDtailsBean with the given Gson instance.
            return getBean(result, gson, AccountDtailsBean.class);
        }

    }
}
