/*
 * Binds the /coupon/exchange path to a parser that yields a CouponStatusBean. The constructor
 * forwards its three arguments unchanged.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.CouponStatusBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 兑换优惠券
 */
public class ExchangeCouponModel extends AbstractStrPostModel {

	public ExchangeCouponModel(InterfaceLoadData load, Object loadType,
			int requestCode) {

		super(load, loadType, requestCode);
	}

	@Override
	public String getApiUrl() {
		return "/coupon/exchange";
	}

	@Override
	public AbstResponse getParserInterface() {
		return new MyResponse();
	}

	private class MyResponse extends AbstResponse {

		@Override
		public Object parserData(String result, Gson gson) {
			// The reply uses the same bean type as ExchangeWithoutCouponModel, so both results can
			// be read the same way.
			return getBean(result, gson, CouponStatusBean.class);

		}

	}
}
