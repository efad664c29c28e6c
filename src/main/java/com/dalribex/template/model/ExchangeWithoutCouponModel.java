/*
 * Binds the "/coupon/exchageWithoutCoupon" path, spelled exactly so, to a parser that yields a
 * CouponStatusBean. The constructor forwards its arguments unchanged.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.CouponStatusBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

public class ExchangeWithoutCouponModel extends AbstractStrPostModel {

	public ExchangeWithoutCouponModel(InterfaceLoadData load, Object loadType,
			int requestCode) {

		super(load, loadType, requestCode);
	}

	@Override
	public String getApiUrl() {
		return "/coupon/exchageWithoutCoupon";
	}

	@Override
	public AbstResponse getParserInterface() {
		return new MyResponse();
	}

	private class MyResponse extends AbstResponse {

		@Override
		public Object parserData(String result, Gson gson) {
			// Uses the same bean class as ExchangeCouponModel, passed to the inherited getBean
			// with the raw result and Gson.
			return getBean(result, gson, CouponStatusBean.class);

		}

	}
}
