/*
 * Subclass of AbstractStrPostModel giving only the bill detail content path and its response
 * parser.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.AccountDtails2Bean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 账单明细详情
 */
public class AccountDetailsModel extends AbstractStrPostModel {

    public AccountDetailsModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/customer/billDetailContent";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // The reply is read as AccountDtails2Bean, a different bean from the one the paged
            // list uses.
            return getBean(result, gson, AccountDtails2Bean.class);
        }

    }
}
