/*
 * Binds the /order/autoUseCarAndCharging path to a parser that yields an
 * AutoUseCarAndChargingBean. The loader, load type and request code go unchanged to
 * AbstractStrPostModel.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.AutoUseCarAndChargingBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 自动用车
 */
public class AutoUseCarAndChargingModel extends AbstractStrPostModel {
	public AutoUseCarAndChargingModel(InterfaceLoadData load, Object loadType,
			int requestCode) {
		super(load, loadType, requestCode);
	}

	@Override
	public String getApiUrl() {
		return "/order/autoUseCarAndCharging";
	}

	@Override
	public AbstResponse getParserInterface() {
		return new MyResponse();
	}

	private class MyResponse extends AbstResponse {
		@Override
		public Object parserData(String result, Gson gson) {
			return getBean(result, gson, AutoUseCarAndChargingBean.class);


		}

	}
}
