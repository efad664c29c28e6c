/*
 * Binds the /customerFaultFeed/appearCustomerFaultFeed path to a parser that yields a StatusBean.
 * The three constructor arguments go straight to AbstractStrPostModel.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.StatusBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 车辆故障上报
 */
public class CustomerFeedModel extends AbstractStrPostModel {
	public CustomerFeedModel(InterfaceLoadData load, Object loadType, int requestCode) {

		super(load, loadType, requestCode);
	}

	@Override
	public String getApiUrl() {
		return "/customerFaultFeed/appearCustomerFaultFeed";
	}

	@Override
	public AbstResponse getParserInterface() {
		return new MyResponse();
	}

	private class MyResponse extends AbstResponse {

		@Override
		public Object parserData(String result, Gson gson) {

			// StatusBean is the same reply type that DoOpBleModel and UserCarPhotoModel parse
			// into.
			return getBean(result, gson, StatusBean.class);

		}

	}
}
