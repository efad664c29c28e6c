/*
 * Binds the /order/saveBluetoothVehicleLog path to a parser that yields a StatusBean. The
 * constructor forwards its arguments unchanged.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.StatusBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 保存蓝牙操作车辆日志
 */
public class DoOpBleModel extends AbstractStrPostModel {
    public DoOpBleModel(InterfaceLoadData load, Object loadType,
                            int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/order/saveBluetoothVehicleLog";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // The bean comes back typed as Object. It shares the StatusBean type with
            // CustomerFeedModel and UserCarPhotoModel, so the same reply handling can serve all
            // three.
            return getBean(result, gson, StatusBean.class);


        }

    }
}
