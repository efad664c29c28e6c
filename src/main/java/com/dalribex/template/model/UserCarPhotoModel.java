/*
 * Binds the /order/takeReturnVehicleImg path to a parser that yields a StatusBean. The constructor
 * forwards its three arguments unchanged.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.StatusBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 用户拍照模块
 */
public class UserCarPhotoModel extends AbstractStrPostModel {
	public UserCarPhotoModel(InterfaceLoadData load, Object loadType, int requestCode) {

		super(load, loadType, requestCode);
	}

	@Override
	public String getApiUrl() {
		return "/order/takeReturnVehicleImg";
	}

	@Override
	public AbstResponse getParserInterface() {
		return new MyResponse();
	}

	private class MyResponse extends AbstResponse {

		@Override
		public Object parserData(String result, Gson gson) {

			// Same reply type as CustomerFeedModel and DoOpBleModel, returned typed as Object.
			return getBean(result, gson, StatusBean.class);

		}

	}
}
