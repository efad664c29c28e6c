/*
 * Request model for the /interface/orderNew/createNewOrder path. The constructor forwards the
 * loader callback, load type and request code to the superclass, and the parser converts the reply
 * into a CreateNewOrderOneBean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.CreateNewOrderOneBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 选车下单第一步
 */
public class CreateNewOrderOneModel extends AbstractStrPostModel {

    public CreateNewOrderOneModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/interface/orderNew/createNewOrder";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // parserData is declared to return Object, so the class literal here is the only place
            // that fixes the bean type the caller receives.
            return getBean(result, gson, CreateNewOrderOneBean.class);
        }

    }
}
