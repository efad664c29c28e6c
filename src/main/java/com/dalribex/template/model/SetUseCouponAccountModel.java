/*
 * Request model for the /order/anountRemoveCoupon path. The constructor forwards its three
 * arguments unchanged, and the parser turns the reply text into a UseCouponAccountBean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.UseCouponAccountBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 更换/不使用优惠券后的应付金额
 */
public class SetUseCouponAccountModel extends AbstractStrPostModel {

    public SetUseCouponAccountModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/order/anountRemoveCoupon";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Only this class literal decides the parsed type. The declared return type remains
            // Object.
            return getBean(result, gson, UseCouponAccountBean.class);
        }

    }
}
