/*
 * Binds the /carRental/navReturnPosition path, shared with GetNavReturnPosModel, to a parser that
 * yields a GetReturnCarInfoParBean. The constructor forwards its arguments unchanged.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.GetReturnCarInfoParBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

public class GetReturnAreaModel extends AbstractStrPostModel {
	public GetReturnAreaModel(InterfaceLoadData load, Object loadType, int requestCode) {

		super(load, loadType, requestCode);
	}

	@Override
	public String getApiUrl() {
		return "/carRental/navReturnPosition";
	}

	@Override
	public AbstResponse getParserInterface() {
		return new MyResponse();
	}

	private class MyResponse extends AbstResponse {

		@Override
		public Object parserData(String result, Gson gson) {
			// Only this target class differs from GetNavReturnPosModel's parser for the same
			// reply.
			return getBean(result, gson, GetReturnCarInfoParBean.class);

		}

	}
}
