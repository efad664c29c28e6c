/*
 * Binds the /sysSetting/gettakeReturnSetting path to a parser that yields a
 * GettakeReturnSettingBean. The constructor forwards the loader, load type and request code
 * unchanged.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.GettakeReturnSettingBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

public class GettakeReturnSettingModel extends AbstractStrPostModel {
	public GettakeReturnSettingModel(InterfaceLoadData load, Object loadType,
			int requestCode) {

		super(load, loadType, requestCode);
	}

	@Override
	public String getApiUrl() {
		return "/sysSetting/gettakeReturnSetting";
	}

	@Override
	public AbstResponse getParserInterface() {
		return new MyResponse();
	}

	private class MyResponse extends AbstResponse {

		@Override
		public Object parserData(String result, Gson gson) {

			// The raw result and Gson go to the inherited getBean, and the bean is returned typed
			// as Object.
			return getBean(result, gson, GettakeReturnSettingBean.class);

		}

	}
}
