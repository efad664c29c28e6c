/*
 * Binds the /operation/lock path to a parser that yields a ControlOrderCarBean. The constructor
 * forwards the loader, load type and request code unchanged.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.ControlOrderCarBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

public class ControlOrderCarModel extends AbstractStrPostModel {

    public ControlOrderCarModel(InterfaceLoadData load, Object loadType,
                                   int requestCode) {

        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/operation/lock";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // The reply comes back as a plain Object, so whoever gets it casts it to
            // ControlOrderCarBean.
            return getBean(result, gson, ControlOrderCarBean.class);

        }

    }
}
