/*
 * Request model for /order/submitNewOrder, which sits under /order rather than the
 * /interface/orderNew prefix that CreateNewOrderOneModel uses. Its parser produces a
 * CreateNewOrderTwoBean from the reply text.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.CreateNewOrderTwoBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 提交用车订单
 */
public class CreateNewOrderTwoModel extends AbstractStrPostModel {

    public CreateNewOrderTwoModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/order/submitNewOrder";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Only this class literal decides the parsed type. Swapping the bean changes what the
            // Object result holds for callers.
            return getBean(result, gson, CreateNewOrderTwoBean.class);
        }

    }
}
