/*
 * Request model for recharge info: the base class gets the listener, the request data and the
 * action code, and this class adds the path and the bean type.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.RechargeBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 充值信息（账户余额与充值赠送档位）
 */
public class AccountInfoModel extends AbstractStrPostModel {

    public AccountInfoModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/sysSetting/rechargeInfo";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Parsed into RechargeBean.
            return getBean(result, gson, RechargeBean.class);
        }

    }
}
