/*
 * Pairs the /coupon/listV230 path with a parser that yields a CouponListBean. Beyond forwarding
 * its three constructor arguments, this class contributes only the path and the result type.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.CouponListBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 优惠券列表
 */
public class CouponCountListModel extends AbstractStrPostModel {

    public CouponCountListModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/coupon/listV230";
    }

    @Override
    public AbstResponse getParserInterface() {
        // Every call returns a new parser. As a non-static inner class, it keeps a reference to
        // this model.
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            return getBean(result, gson, CouponListBean.class);
        }

    }
}
