/*
 * Binds the /carRental/navPosition path to a parser that yields a NavPositionBean. The loader,
 * load type and request code go unchanged to AbstractStrPostModel.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.NavPositionBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

public class GetNavPositionModel extends AbstractStrPostModel {
	public GetNavPositionModel(InterfaceLoadData load, Object loadType, int requestCode) {

		super(load, loadType, requestCode);
	}

	@Override
	public String getApiUrl() {
		return "/carRental/navPosition";
	}

	@Override
	public AbstResponse getParserInterface() {
		return new MyResponse();
	}

	/**
	 * 获取取车位置的Response
	 * 
	 */
	private class MyResponse extends AbstResponse {

		@Override
		public Object parserData(String result, Gson gson) {

			// Returns whatever getBean builds from the raw result, typed as Object, for the caller
			// to cast.
			return getBean(result, gson, NavPositionBean.class);

		}

	}
}
