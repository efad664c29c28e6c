/*
 * Binds the /coupon/historyCoupon path to a parser that yields a CouponListBean. The constructor
 * forwards the loader, load type and request code unchanged.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.CouponListBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

public class CouponHistoryListModel extends AbstractStrPostModel {

    public CouponHistoryListModel(InterfaceLoadData load, Object loadType,
                                   int requestCode) {

        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/coupon/historyCoupon";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Each call to getParserInterface makes a new MyResponse, which hands the result and
            // Gson to getBean with CouponListBean as the target.
            return getBean(result, gson, CouponListBean.class);

        }

    }
}
