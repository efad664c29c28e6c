/*
 * Binds the /carRental/navReturnPosition path to a parser that yields a ReturnCarBean. The
 * constructor forwards its three arguments unchanged.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.ReturnCarBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

public class GetNavReturnPosModel extends AbstractStrPostModel {
    public GetNavReturnPosModel(InterfaceLoadData load, Object loadType, int requestCode) {

        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/carRental/navReturnPosition";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    /**
     * 获取还车位置的Response
     *
     */
    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {

            // GetReturnAreaModel uses this same path but parses the reply into
            // GetReturnCarInfoParBean, so the choice of model decides the bean type.
            return getBean(result, gson, ReturnCarBean.class);

        }

    }
}
